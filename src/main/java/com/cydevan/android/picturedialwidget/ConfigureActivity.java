/*
 * Drives the per-widget settings screen. It reads the widget id and a size flag from the launching
 * intent, labels each contact row with the name stored for that slot, and opens the contact, theme
 * and about screens on click. The widget id and size flag go on every sub-screen intent so the
 * settings land on the same widget. Only a successful return from the contact screen rebuilds the
 * labels, by running initControls again. The rounded-corners checkbox writes its option through
 * ThemesManager and refreshes the widget straight away.
 */
package com.cydevan.android.picturedialwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ConfigureActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Boolean extra key shared by the whole configuration flow; ConfigureContactActivity reads it
	 * by this name, and a missing extra means the full-size widget.
	 */
	public static final String EXTRA_SMALL_WIDGET = "extra_small_widget";

	/**
	 * Only results carrying this code cause the labels to be rebuilt.
	 */
	private static final int CONFIGURE_CONTACT_CODE = 10000;

	/**
	 * Starts invalid, so an intent without the widget-id extra falls into the cancel branch of
	 * onCreate.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * When true only contact slots 0 and 1 are offered; rows for slots 2 and 3 are hidden.
	 */
	private boolean isSmall = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Request an indeterminate progress bar.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Set the content view.
		setContentView(R.layout.configure);

		// Find the intent that started this configuration.
        Intent intent = getIntent();
        
        // Get the widget id from the intent extras.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // If the appWidgetId is invalid then navigate backward
        // because there was a failure.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
        	// This activity needs to return a RESULT_CANCELED &
	    	// close itself when there is failure to complete the configuration.
			setResult(RESULT_CANCELED);
			finish();
        }

		// Read before initControls, which needs it to decide whether rows 3 and 4 are shown.
		isSmall = getIntent().getBooleanExtra(EXTRA_SMALL_WIDGET, false);
        
		initControls();
	}

	/**
	 * Fills each row's title, description and listener from string resources and stored settings,
	 * and runs again after a contact is configured so the titles show the new names.
	 */
	private void initControls() {

		TextView title = (TextView) findViewById(R.id.conf_contact1_title);
		String titleText = getResources().getString(R.string.conf_contact1_title);
		// The title is the resource text plus the bracketed name: resource text T and a stored
		// name Ann give "T (Ann)".
		title.setText(titleText + " " + getContactName(0));
		
		TextView description = (TextView) findViewById(R.id.conf_contact1_description);
		description.setText(R.string.conf_contact1_description);
		
		findViewById(R.id.conf_contact1).setOnClickListener(this);

		title = (TextView) findViewById(R.id.conf_contact2_title);
		titleText = getResources().getString(R.string.conf_contact2_title);
		title.setText(titleText + " " + getContactName(1));
		
		description = (TextView) findViewById(R.id.conf_contact2_description);
		description.setText(R.string.conf_contact2_description);
		
		findViewById(R.id.conf_contact2).setOnClickListener(this);

		if (isSmall == false) {
			title = (TextView) findViewById(R.id.conf_contact3_title);
			titleText = getResources().getString(R.string.conf_contact3_title);
			title.setText(titleText + " " + getContactName(2));
			
			description = (TextView) findViewById(R.id.conf_contact3_description);
			description.setText(R.string.conf_contact3_description);
			
			findViewById(R.id.conf_contact3).setOnClickListener(this);

			title = (TextView) findViewById(R.id.conf_contact4_title);
			titleText = getResources().getString(R.string.conf_contact4_title);
			title.setText(titleText + " " + getContactName(3));
			
			description = (TextView) findViewById(R.id.conf_contact4_description);
			description.setText(R.string.conf_contact4_description);
			
			findViewById(R.id.conf_contact4).setOnClickListener(this);
		} else {
			
			// Small widgets hide rows 3 and 4 entirely and attach no listener to them, so those
			// slots can't be opened.
			findViewById(R.id.conf_contact3).setVisibility(View.GONE);
			findViewById(R.id.conf_contact4).setVisibility(View.GONE);
		}

		title = (TextView) findViewById(R.id.conf_theme_title);
		title.setText(R.string.conf_theme_title);
		
		description = (TextView) findViewById(R.id.conf_theme_description);
		description.setText(R.string.conf_theme_description);
		
		findViewById(R.id.conf_theme).setOnClickListener(this);

		title = (TextView) findViewById(R.id.conf_showrounded_title);
		title.setText(R.string.conf_showrounded_title);
		
		description = (TextView) findViewById(R.id.conf_showrounded_description);
		description.setText(R.string.conf_showrounded_description);
		
		CheckBox showRounded = (CheckBox) findViewById(R.id.conf_showrounded_checkbox);
		// The checkbox shows the stored option for this widget; it is set before the listener is
		// attached, so the first build does not store the option or push an update.
		showRounded.setChecked(ThemesManager.getShowRoundedCorners(this, appWidgetId));
		showRounded.setOnCheckedChangeListener(this);

		findViewById(R.id.conf_about).setOnClickListener(this);

		title = (TextView) findViewById(R.id.conf_about_title);
		title.setText(R.string.conf_about_title);
		
		description = (TextView) findViewById(R.id.conf_about_description);
		description.setText(R.string.conf_about_description);
		
		findViewById(R.id.conf_about).setOnClickListener(this);
		
	}

	/**
	 * Looks up the stored contact for the 0-based slot and returns its name in brackets, or the
	 * no-contact text in brackets when the name is null; any Throwable, such as a slot past the
	 * end of the list, is reported through ExceptionHelper and yields an empty string.
	 */
	private String getContactName(int slot) {
		String contactName;
		try {
			contactName = ContactManager.getInstance().getContacts(this, appWidgetId).get(slot).getName();
			if (contactName == null)
				contactName = getResources().getString(R.string.conf_no_contact);
			
			contactName = "(" + contactName + ")";
			
		} catch (Throwable e) {
			ExceptionHelper.handleException(this, new RuntimeException(e));
			contactName = "";
		}
		return contactName;
	}

	@Override
	public void onClick(View view) {

		Intent configureIntent = null;

		// Contact rows differ only in the slot extra, 0 to 3; they are started for a result so a
		// successful return can refresh the titles.
		switch (view.getId()) {
		
		case R.id.conf_contact1:

			configureIntent = new Intent(this, ConfigureContactActivity.class);
			configureIntent.putExtra(EXTRA_SMALL_WIDGET, isSmall);
	    	configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    	configureIntent.putExtra(ConfigureContactActivity.SLOT_EXTRA, 0);
			startActivityForResult(configureIntent, CONFIGURE_CONTACT_CODE);
			
			break;
		
		case R.id.conf_contact2:

			configureIntent = new Intent(this, ConfigureContactActivity.class);
			configureIntent.putExtra(EXTRA_SMALL_WIDGET, isSmall);
	    	configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    	configureIntent.putExtra(ConfigureContactActivity.SLOT_EXTRA, 1);
			startActivityForResult(configureIntent, CONFIGURE_CONTACT_CODE);
			
			break;
		
		case R.id.conf_contact3:

			configureIntent = new Intent(this, ConfigureContactActivity.class);
			configureIntent.putExtra(EXTRA_SMALL_WIDGET, isSmall);
	    	configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    	configureIntent.putExtra(ConfigureContactActivity.SLOT_EXTRA, 2);
			startActivityForResult(configureIntent, CONFIGURE_CONTACT_CODE);
			
			break;
		
		case R.id.conf_contact4:

			configureIntent = new Intent(this, ConfigureContactActivity.class);
			configureIntent.putExtra(EXTRA_SMALL_WIDGET, isSmall);
	    	configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    	configureIntent.putExtra(ConfigureContactActivity.SLOT_EXTRA, 3);
			startActivityForResult(configureIntent, CONFIGURE_CONTACT_CODE);
			
			break;
		
		case R.id.conf_theme:

			configureIntent = new Intent(this, ConfigureThemeActivity.class);
			configureIntent.putExtra(EXTRA_SMALL_WIDGET, isSmall);
	    	configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Started without a result, so returning from the theme screen leaves this screen's
			// labels as they were.
			startActivity(configureIntent);
			
			break;
		
		case R.id.conf_about:

			configureIntent = new Intent(this, AboutActivity.class);
			startActivity(configureIntent);
			
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results from other request codes, and cancelled contact edits, leave the screen
		// untouched.
		if (resultCode == RESULT_OK && requestCode == CONFIGURE_CONTACT_CODE) {
			showDebugInfo();
			
			initControls();
		}
	}

	// Loads the first contact's photo; the result is not used.
	private void showDebugInfo() {
			// Fetches the list for this widget and, if it is non-empty, passes the first entry's
			// lookup key to getContactPhoto.
			if (ContactManager.getInstance().getContacts(this, appWidgetId).size() > 0) {
				ContactManager.getInstance().getContactPhoto(this, appWidgetId, ContactManager.getInstance().getContacts(this, appWidgetId).get(0).getLookupKey());
			}
	}

	/**
	 * Any checked change stores the rounded-corners option and pushes the stored contacts to the
	 * widget for this id and size.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	    ThemesManager.setShowRoundedCorners(this, appWidgetId, isChecked);
	    ContactManager.updateContacts(this, appWidgetId, isSmall);
	}
}
