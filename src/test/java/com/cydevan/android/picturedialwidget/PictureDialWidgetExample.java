/*
 * Each widget is created with the loading layout, and its text is printed. Then the service its
 * provider started is run so the widget redraws, and the redrawn view is fetched again. For each
 * slot the output gives the name, whether name and button are shown, and the intent URI that a
 * photo click and a button click start. The configure click comes last. A click that starts
 * nothing prints as nothing.
 */
package com.cydevan.android.picturedialwidget;

import static com.cydevan.android.picturedialwidget.LauncherHost.app;
import static com.cydevan.android.picturedialwidget.LauncherHost.click;
import static com.cydevan.android.picturedialwidget.LauncherHost.widgetView;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the launcher's part, adding one large and one small widget, and prints what
 * each widget shows and what each click would start. Run by the README's start command; left out
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureDialWidgetExample {

    /**
     * For each slot, the photo, name and button view ids in that order. show reads only the first
     * rows: 4 for the large widget and 2 for the small one.
     */
    private static final int[][] SLOTS = {
            { R.id.contact1_photo, R.id.contact1_name, R.id.contact1_button },
            { R.id.contact2_photo, R.id.contact2_name, R.id.contact2_button },
            { R.id.contact3_photo, R.id.contact3_name, R.id.contact3_button },
            { R.id.contact4_photo, R.id.contact4_name, R.id.contact4_button } };

    @Test
    public void addWidgets() {
        show("large", PictureDialWidgetLarge.class, 4);
        show("small", PictureDialWidgetSmall.class, 2);
    }

    private static void show(String label, Class<? extends AppWidgetProvider> provider,
            int slots) {
        int widgetId = shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider,
                R.layout.widget_loading);
        // Before the services run, the widget view is the loading layout itself, read as a
        // TextView.
        System.out.println(label + " widget " + widgetId + " added, shows: "
                + ((TextView) widgetView(widgetId)).getText());
        // Runs the update service that the provider started on APPWIDGET_UPDATE; the view read
        // before this point is stale.
        LauncherHost.runStartedServices();
        View widget = widgetView(widgetId);
        for (int i = 0; i < slots; i++) {
            TextView name = (TextView) widget.findViewById(SLOTS[i][1]);
            System.out.println("  slot " + (i + 1) + ": name \"" + name.getText() + "\" "
                    + visibility(name) + ", button "
                    + visibility(widget.findViewById(SLOTS[i][2])) + ", photo click: "
                    + describe(click(widgetId, SLOTS[i][0])) + ", button click: "
                    + describe(click(widgetId, SLOTS[i][2])));
        }
        System.out.println("  configure click: " + describe(click(widgetId, R.id.configure_button)));
    }

    private static String visibility(View view) {
        // INVISIBLE and GONE both print as hidden.
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static String describe(Intent intent) {
        if (intent == null) {
            return "nothing";
        }
        // toUri(0) gives the action, data and extras of the intent in one string.
        return intent.toUri(0);
    }
}
