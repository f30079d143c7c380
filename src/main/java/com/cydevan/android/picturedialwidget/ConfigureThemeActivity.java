/*
 * Shows five theme choices for a widget and stores the one the user taps. onCreate reads the
 * widget id and the small-widget flag from the launching intent, inflates the layout and sets each
 * row's title from string resources. onClick maps the tapped row to a zero-based theme index,
 * saves it through ThemesManager.setTheme for this widget and size, and closes with RESULT_OK. The
 * result intent carries no extras, so the caller learns only that a theme was set, not which one.
 */
package com.cydevan.android.picturedialwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ConfigureThemeActivity extends Activity implements View.OnClickListener {
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no widget id.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Passed on to ThemesManager.setTheme so the theme is stored for the matching widget size.
     */
    private boolean isSmall = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find the widget id from the intent.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED);
            finish();
        }

        this.isSmall = getIntent().getBooleanExtra(ConfigureActivity.EXTRA_SMALL_WIDGET,
                false);

        // Must precede setContentView; Android rejects window features requested after the content
        // is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.configure_theme);

        TextView title1 = (TextView) findViewById(R.id.conf_theme_title_1);
        String titleText1 = getResources().getString(R.string.conf_theme_title_1);
        title1.setText(titleText1);
        findViewById(R.id.conf_theme1).setOnClickListener(this);

        TextView title2 = (TextView) findViewById(R.id.conf_theme_title_2);
        String titleText2 = getResources().getString(R.string.conf_theme_title_2);
        title2.setText(titleText2);
        findViewById(R.id.conf_theme2).setOnClickListener(this);

        TextView title3 = (TextView) findViewById(R.id.conf_theme_title_3);
        String titleText3 = getResources().getString(R.string.conf_theme_title_3);
        title3.setText(titleText3);

        TextView title4 = (TextView) findViewById(R.id.conf_theme_title_4);
        String titleText4 = getResources().getString(R.string.conf_theme_title_4);
        title4.setText(titleText4);

        TextView title5 = (TextView) findViewById(R.id.conf_theme_title_5);
        String titleText5 = getResources().getString(R.string.conf_theme_title_5);
        title5.setText(titleText5);
    }

    @Override
    public void onClick(View v) {
        Intent resultValue;
        // Row ids map to theme indices in order, so conf_theme1 gives 0 and conf_theme5 gives 4;
        // every case then sets the same empty RESULT_OK intent and finishes.
        switch (v.getId()) {
        case R.id.conf_theme1:
            // The theme is saved before finish, so the choice is already stored by the time the
            // caller gets the result.
            ThemesManager.setTheme(this, this.appWidgetId, 0, this.isSmall);
            resultValue = new Intent();
            setResult(RESULT_OK, resultValue);
            finish();
            break;
        case R.id.conf_theme2:
            ThemesManager.setTheme(this, this.appWidgetId, 1, this.isSmall);
            resultValue = new Intent();
            setResult(RESULT_OK, resultValue);
            finish();
            break;
        case R.id.conf_theme3:
            ThemesManager.setTheme(this, this.appWidgetId, 2, this.isSmall);
            resultValue = new Intent();
            setResult(RESULT_OK, resultValue);
            finish();
            break;
        case R.id.conf_theme4:
            ThemesManager.setTheme(this, this.appWidgetId, 3, this.isSmall);
            resultValue = new Intent();
            setResult(RESULT_OK, resultValue);
            finish();
            break;
        case R.id.conf_theme5:
            ThemesManager.setTheme(this, this.appWidgetId, 4, this.isSmall);
            resultValue = new Intent();
            setResult(RESULT_OK, resultValue);
            finish();
            break;
        }
    }

}
