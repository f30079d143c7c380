/*
 * Lets the user edit the custom display name of one widget contact slot and hands it back to the
 * activity that started this one. onCreate reads the widget id, slot, size flag and current custom
 * name from the launching intent, and initControls then fills in the labels and prefills the text
 * field. Save returns the field's text under EXTRA_RESULT with RESULT_OK. Clear only empties the
 * field and leaves the screen open, so an empty name must still be saved.
 */
package com.cydevan.android.picturedialwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class ConfigureCustomNameActivity extends Activity implements View.OnClickListener {
    /**
     * Key under which the caller passes the current custom name; a missing extra leaves the text
     * field empty.
     */
    public static String EXTRA_CUSTOM_NAME = "extra_custom_name";
    /**
     * Key of the result extra; an empty string stored from it is treated by Contact.getName as no
     * custom name, so the default name shows.
     */
    public static String EXTRA_RESULT = "extra_result";

    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private String customName = null;
    private int slot = -1;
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

        // Get the slot.
        slot = getIntent().getIntExtra(ConfigureContactActivity.SLOT_EXTRA, -1);

        // requestWindowFeature has to come before setContentView, because window features cannot
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.configure_custom_name);

        this.isSmall = getIntent().getBooleanExtra(ConfigureActivity.EXTRA_SMALL_WIDGET,
                false);
        this.customName = getIntent().getStringExtra(EXTRA_CUSTOM_NAME);

        initControls();
    }

    private void initControls() {
        TextView editTitle = (TextView) findViewById(R.id.conf_custom_name_edit_title);
        String editTitleText = getResources().getString(R.string.conf_custom_name_edit_title);
        editTitle.setText(editTitleText);

        TextView clearTitle = (TextView) findViewById(R.id.conf_custom_name_clear_title);
        clearTitle.setText(R.string.conf_custom_name_clear_title);
        TextView clearDescription = (TextView) findViewById(R.id.conf_custom_name_clear_description);
        clearDescription.setText(R.string.conf_custom_name_clear_description);
        findViewById(R.id.conf_custom_name_clear).setOnClickListener(this);

        TextView saveTitle = (TextView) findViewById(R.id.conf_custom_name_save_title);
        saveTitle.setText(R.string.conf_custom_name_save_title);
        TextView saveDescription = (TextView) findViewById(R.id.conf_custom_name_save_description);
        saveDescription.setText(R.string.conf_custom_name_save_description);
        findViewById(R.id.conf_custom_name_save).setOnClickListener(this);

        ((EditText) findViewById(R.id.conf_custom_name_edit)).setText(customName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.conf_custom_name_save:
            Intent resultValue = new Intent();
            // The text is returned as typed, so saving an empty field yields "" rather than null.
            resultValue.putExtra(EXTRA_RESULT, ((EditText) findViewById(R.id.conf_custom_name_edit))
                    .getText().toString());
            setResult(RESULT_OK, resultValue);
            finish();
            break;
        case R.id.conf_custom_name_clear:
            ((EditText) findViewById(R.id.conf_custom_name_edit)).setText("");
            break;
        }
    }

}
