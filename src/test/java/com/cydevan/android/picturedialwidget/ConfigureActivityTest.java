/*
 * Tests the widget settings screen reached the way a user reaches it: a widget is added through
 * LauncherHost, its configure button is clicked, and ConfigureActivity is built from the intent
 * that click started. The tests cover the slot row titles; that a row opens
 * ConfigureContactActivity with the slot index, widget id and size flag; the rows a small widget
 * hides; cancellation without a widget id; the rounded-corner checkbox; and theme selection.
 * Contacts come from ContactsProviderStandIn, registered at the contacts authority. Slot data is
 * written straight through ContactManager.setContactInfo rather than through the editor.
 */
package com.cydevan.android.picturedialwidget;

import static com.cydevan.android.picturedialwidget.LauncherHost.addWidget;
import static com.cydevan.android.picturedialwidget.LauncherHost.app;
import static com.cydevan.android.picturedialwidget.LauncherHost.click;
import static com.cydevan.android.picturedialwidget.LauncherHost.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydevan.android.picturedialwidget.stubs.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ConfigureActivityTest {

    /**
     * Widget background colors the tests expect for the first and second theme. The rounded-corner
     * test also expects the first one on the corner pixel of each photo.
     */
    private static final int THEME1_BACKGROUND = 0xFF1A237E;
    private static final int THEME2_BACKGROUND = 0xFFC8E6C9;

    /** Opens the settings the way the widget's configure button does. */
    private static ConfigureActivity openSettings(int widgetId) {
        // Every call builds a new activity, so a second call reads back only what was stored, not
        // state left in an earlier screen.
        ConfigureActivity configure = Robolectric.buildActivity(ConfigureActivity.class,
                click(widgetId, R.id.configure_button)).setup().get();
        // Drops what the screen started during setup, so a test's next-started queries see only
        // the activities its own clicks started.
        shadowOf(configure).clearNextStartedActivities();
        return configure;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Adds a contact with lookup key zhang to the provider and stores it in slot 0 with the same
     * number for call and SMS and the call action. isSmall is passed on to setContactInfo
     * unchanged.
     */
    private static void storeZhang(int widgetId, boolean isSmall) {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY)
                .addContact("张三", "zhang", null);
        ContactManager.getInstance().setContactInfo(app(), widgetId, 0, "zhang", "张三", null,
                "5551234", "5551234", null, ContactManager.CALL_ACTION, isSmall);
    }

    @Test
    public void slotRowsShowNamesAndOpenTheSlotEditor() {
        int widgetId = addWidget(PictureDialWidgetLarge.class);
        storeZhang(widgetId, false);
        ConfigureActivity configure = openSettings(widgetId);

        // A row title appends the slot's name in parentheses, or the no-contact string when the
        // slot is empty: here slot 0 holds the stored contact and slot 3 nothing.
        assertEquals(configure.getString(R.string.conf_contact1_title) + " (张三)",
                text(configure, R.id.conf_contact1_title));
        assertEquals(configure.getString(R.string.conf_contact4_title) + " ("
                + configure.getString(R.string.conf_no_contact) + ")",
                text(configure, R.id.conf_contact4_title));

        // Row ids count from 1 but SLOT_EXTRA counts from 0, so the third row carries slot 2.
        configure.findViewById(R.id.conf_contact3).performClick();
        Intent edit = shadowOf(configure).getNextStartedActivityForResult().intent;
        assertEquals(ConfigureContactActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra(ConfigureContactActivity.SLOT_EXTRA, -1));
        assertEquals(widgetId, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertFalse(edit.getBooleanExtra(ConfigureActivity.EXTRA_SMALL_WIDGET, true));

        // The slot gets a custom name, as the editor would store it. Delivering RESULT_OK for the
        // editor's request makes the screen reread its titles, and the title shows the custom name
        // instead of the default name.
        ContactManager.getInstance().setContactInfo(app(), widgetId, 2, "zhang", "张三", "老张",
                "5551234", "5551234", null, ContactManager.CALL_ACTION, false);
        shadowOf(configure).receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertEquals(configure.getString(R.string.conf_contact3_title) + " (老张)",
                text(configure, R.id.conf_contact3_title));
    }

    @Test
    public void smallWidgetHidesRowsThreeAndFour() {
        // For a small widget, rows three and four are GONE, so they take no space. A click on a
        // row that is still shown passes EXTRA_SMALL_WIDGET as true.
        ConfigureActivity configure = openSettings(addWidget(PictureDialWidgetSmall.class));

        assertEquals(View.GONE, configure.findViewById(R.id.conf_contact3).getVisibility());
        assertEquals(View.GONE, configure.findViewById(R.id.conf_contact4).getVisibility());
        configure.findViewById(R.id.conf_contact2).performClick();
        assertTrue(shadowOf(configure).getNextStartedActivityForResult().intent
                .getBooleanExtra(ConfigureActivity.EXTRA_SMALL_WIDGET, false));
    }

    @Test
    public void withoutWidgetIdTheScreenIsCanceled() {
        // The intent carries no EXTRA_APPWIDGET_ID, so the screen finishes during setup with
        // RESULT_CANCELED.
        ConfigureActivity configure = Robolectric.buildActivity(ConfigureActivity.class,
                new Intent(app(), ConfigureActivity.class)).setup().get();

        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the mask is drawn on a Canvas
    public void roundedCornersAreStoredAndDrawnOverThePhotos() {
        // The stored contact has no photo, so before the box is ticked the corner pixel of slot 1
        // is the placeholder value.
        int widgetId = addWidget(PictureDialWidgetLarge.class);
        storeZhang(widgetId, false);
        ConfigureActivity configure = openSettings(widgetId);
        CheckBox rounded = (CheckBox) configure.findViewById(R.id.conf_showrounded_checkbox);
        assertFalse(rounded.isChecked());
        assertEquals(0xFF9E9E9E, PictureDialWidgetTest.photoPixel(widgetView(widgetId),
                R.id.contact1_photo));

        // Ticking the checkbox alone stores the flag in ThemesManager and redraws the widget; no
        // save step is involved.
        rounded.performClick();

        assertTrue(ThemesManager.getShowRoundedCorners(app(), widgetId));
        // With rounding on, pixel (0,0) of each photo takes the theme background, both for slot 1
        // and for the empty slot 2.
        assertEquals(THEME1_BACKGROUND, PictureDialWidgetTest.photoPixel(widgetView(widgetId),
                R.id.contact1_photo));
        assertEquals(THEME1_BACKGROUND, PictureDialWidgetTest.photoPixel(widgetView(widgetId),
                R.id.contact2_photo));
        // A newly built settings screen reads the stored flag back into the checkbox.
        assertTrue(((CheckBox) openSettings(widgetId)
                .findViewById(R.id.conf_showrounded_checkbox)).isChecked());
    }

    @Test
    public void secondThemeIsStoredAndRedrawsLargeAndSmallWidgets() {
        // Each size runs the same path. The theme row's intent builds ConfigureThemeActivity.
        // Choosing theme 2 returns RESULT_OK and finishes, stores the theme whose big layout is
        // widget_big_theme2, and redraws the widget with the second background.
        int large = addWidget(PictureDialWidgetLarge.class);
        int small = addWidget(PictureDialWidgetSmall.class);

        for (int widgetId : new int[] { large, small }) {
            assertEquals(THEME1_BACKGROUND,
                    ((ColorDrawable) widgetView(widgetId).getBackground()).getColor());
            ConfigureActivity configure = openSettings(widgetId);
            configure.findViewById(R.id.conf_theme).performClick();
            ConfigureThemeActivity themes = Robolectric.buildActivity(ConfigureThemeActivity.class,
                    shadowOf(configure).getNextStartedActivity()).setup().get();
            themes.findViewById(R.id.conf_theme2).performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
            assertTrue(themes.isFinishing());
            assertEquals(ThemesManager.getTheme(app(), widgetId).getLayoutBig(),
                    R.layout.widget_big_theme2);
            assertEquals(THEME2_BACKGROUND,
                    ((ColorDrawable) widgetView(widgetId).getBackground()).getColor());
        }
        // After the redraw the layouts still differ by size: only the large one has a fourth
        // photo, and the small one has no third.
        assertNotNull(widgetView(large).findViewById(R.id.contact4_photo));
        assertNull(widgetView(small).findViewById(R.id.contact3_photo));
    }
}
