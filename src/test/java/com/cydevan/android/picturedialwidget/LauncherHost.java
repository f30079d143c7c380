package com.cydevan.android.picturedialwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the launcher that hosts the widgets and fires their clicks, and the system that runs the
 * services that the widgets start.
 */
final class LauncherHost {

    private LauncherHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Adds a widget showing its initial layout, delivers APPWIDGET_UPDATE to its provider and runs
     * the service that the provider starts.
     */
    static int addWidget(Class<? extends AppWidgetProvider> provider) {
        int widgetId = shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider,
                R.layout.widget_loading);
        runStartedServices();
        return widgetId;
    }

    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> service = Class.forName(
                        intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static View widgetView(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
    }

    /** Clicks a view of the widget and returns the activity intent that the click started. */
    static Intent click(int widgetId, int viewId) {
        widgetView(widgetId).findViewById(viewId).performClick();
        return shadowOf(app()).getNextStartedActivity();
    }
}
