/*
 * Edits one contact slot of one widget. onCreate copies the slot's stored values into fields; the
 * user changes them through a contact picker, a custom-name screen, phone and email choosers and
 * four mutually exclusive action checkboxes. Only the save row writes them back with
 * setContactInfo. initControls turns the fields into screen text and runs after every sub-screen
 * returns, whatever the result. Each *Text field is a cached label for its value, where null means
 * it must be worked out again. Clearing the slot writes it at once, and saving returns RESULT_OK
 * so the caller can refresh its labels.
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

import com.cydevan.android.picturedialwidget.ContactManager.Contact;
import com.cydevan.android.picturedialwidget.ContactManager.WayOfContact;

import java.util.List;

public class ConfigureContactActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Int extra naming the 0-based slot to edit; ConfigureActivity sends 0 to 3.
	 */
	public static final String SLOT_EXTRA = "slot_extra";
	
	/**
	 * Request codes for this screen's sub-screens; all differ from ConfigureActivity's 10000, and
	 * onActivityResult tells the results apart by them.
	 */
	public static final int CHOOSE_CONTACT = 10001;
	public static final int CHOOSE_CALL_PHONE = 10002;
	public static final int CHOOSE_SMS_PHONE = 10003;
	public static final int CHOOSE_EMAIL = 10004;
	public static final int CHOOSE_CUSTOM_NAME = 10005;

	private int appWidgetId = 0;
	private String lookupKey = null;
	private String name = null;
	private String customName = null;
	/**
	 * Raw phone value used for calls; stays null until a stored phone or the first listed phone
	 * fills it.
	 */
	private String callPhone = null;
	/**
	 * Display label of callPhone, taken from the matching WayOfContact's toString; null means
	 * initControls must look it up again.
	 */
	private String callPhoneText = null;
	private String smsPhone = null;
	private String smsPhoneText = null;
	/**
	 * Phones of the chosen contact, loaded by initControls; null when no contact is chosen, which
	 * also makes the chooser rows do nothing.
	 */
	private List<WayOfContact> allPhones = null;
	private String email = null;
	private String emailText = null;
	private List<WayOfContact> allEmails = null;
	/**
	 * One of ContactManager's action constants, or -1 when none is chosen; save refuses a chosen
	 * contact with -1.
	 */
	private int action = -1;

	private int slot = -1;
	private boolean isSmall = false;
	
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);

		Intent intent = getIntent();
        
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
			setResult(RESULT_CANCELED);
			finish();
        }
		
        // Indexes the widget's contact list; the fields below start as copies of that entry, and
        // edits stay local until save or clear.
        slot = getIntent().getIntExtra(SLOT_EXTRA, -1);

        Contact contact = ContactManager.getInstance().getContacts(this, appWidgetId).get(slot);
        
        lookupKey = contact.getLookupKey();
        name = contact.getDefaultName();
        customName = contact.getCustomName();
        callPhone = contact.getCallPhone();
        smsPhone = contact.getSmsPhone();
        email = contact.getEmail();
        action = contact.getAction();
        
		// Request an indeterminate progress bar.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Set the content view.
		setContentView(R.layout.configure_contact);

		isSmall = getIntent().getBooleanExtra(ConfigureActivity.EXTRA_SMALL_WIDGET, false);
		
		initControls();
	}

	/**
	 * Fills defaults and display text for the current fields, then rebuilds every row, checkbox
	 * state and listener.
	 */
	private void initControls() {

		if (lookupKey != null) {
			
			allPhones = ContactManager.getInstance().getContactPhones(this, lookupKey);
			// With no stored phone, the first listed one becomes the default for both call and
			// SMS, so the loop below never sees a null value when the list has entries.
			if (callPhone == null && allPhones.size() > 0)
				callPhone = allPhones.get(0).getValue();

			if (smsPhone == null && allPhones.size() > 0)
				smsPhone = allPhones.get(0).getValue();

			// Finds the labels of the current phones; a stored number missing from the list leaves
			// its label null, so the no-phone text is shown instead.
			for (WayOfContact w : allPhones) {
				if (callPhone.equals(w.getValue()))
					callPhoneText = w.toString();

				if (smsPhone.equals(w.getValue()))
					smsPhoneText  = w.toString();

			}
			
			
			// Emails follow the same default-and-label steps as phones.
			allEmails = ContactManager.getInstance().getContactEmails(this, lookupKey);
			if (email == null && allEmails.size() > 0)
				email = allEmails.get(0).getValue();

			for (WayOfContact w : allEmails) {
				if (email.equals(w.getValue()))
					emailText  = w.toString();

			}
			
		}
		
		if (callPhoneText == null)
			callPhoneText = getResources().getString(R.string.conf_contact_no_phone);

		if (smsPhoneText == null)
			smsPhoneText = getResources().getString(R.string.conf_contact_no_phone);

		if (emailText == null)
			emailText = getResources().getString(R.string.conf_contact_no_email);

		// A null name, as after clearing, shows the no-contact text.
		String contactName = name;
		
		if (contactName == null)
			contactName = getResources().getString(R.string.conf_no_contact);

		String tmpCustomName = customName;
		
		// An empty custom name counts as none for display, though the field keeps the empty
		// string.
		if (tmpCustomName == null || "".equals(customName))
			tmpCustomName = getResources().getString(R.string.conf_no_custom_name);
		
		TextView title = (TextView) findViewById(R.id.conf_contact_choose_title);
		String titleText = getResources().getString(R.string.conf_contact_choose_title);
		title.setText(titleText);

		TextView titleCurrent = (TextView) findViewById(R.id.conf_contact_choose_current);
		titleCurrent.setText(contactName);
		
		TextView description = (TextView) findViewById(R.id.conf_contact_choose_description);
		description.setText(R.string.conf_contact_choose_description);
		
		findViewById(R.id.conf_contact_choose).setOnClickListener(this);

		title = (TextView) findViewById(R.id.conf_contact_clear_title);
		title.setText(R.string.conf_contact_clear_title);
		
		description = (TextView) findViewById(R.id.conf_contact_clear_description);
		description.setText(R.string.conf_contact_clear_description);
		
		findViewById(R.id.conf_contact_clear).setOnClickListener(this);

		title = (TextView) findViewById(R.id.conf_contact_custom_name_title);
		title.setText(R.string.conf_contact_custom_name_title);
		
		titleCurrent = (TextView) findViewById(R.id.conf_contact_custom_name_current);
		titleCurrent.setText(tmpCustomName);
		
		description = (TextView) findViewById(R.id.conf_contact_custom_name_description);
		description.setText(R.string.conf_contact_custom_name_description);
		
		findViewById(R.id.conf_contact_custom_name).setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.conf_contact_call_title);
		titleText = getResources().getString(R.string.conf_contact_call_title);
		title.setText(titleText);

		TextView phone = (TextView) findViewById(R.id.conf_contact_call_select_description);
		String descriptionText = callPhoneText;
		
		if (allPhones != null && allPhones.size() > 1) {
			// With several phones the label gains a 1-based position and a select hint: the 2nd of
			// 3 gives " (2/3)" followed by a new line, and a value not in the list shows as 0.
			descriptionText += " " + "(" + (getIndex(this.callPhone, allPhones) + 1) + "/" + allPhones.size() + ")\n" + getResources().getString(R.string.conf_contact_select_phone);
		}
		phone.setText(descriptionText);
		
		description = (TextView) findViewById(R.id.conf_contact_call_description);
		description.setText(R.string.conf_contact_call_description);
		
		findViewById(R.id.conf_contact_call).setOnClickListener(this);

		CheckBox checkBox = (CheckBox) findViewById(R.id.conf_contract_call_checkbox);
		// Each action box mirrors action and is enabled only when its value exists.
		checkBox.setChecked(action == ContactManager.CALL_ACTION);
		checkBox.setEnabled(callPhone != null);
		checkBox.setOnCheckedChangeListener(this);

		title = (TextView) findViewById(R.id.conf_contact_sms_title);
		titleText = getResources().getString(R.string.conf_contact_sms_title);
		title.setText(titleText);

		phone = (TextView) findViewById(R.id.conf_contact_sms_select_description);
		descriptionText = smsPhoneText;
		
		if (allPhones != null && allPhones.size() > 1) {
			descriptionText += " " + "(" + (getIndex(this.smsPhone, allPhones) + 1) + "/" + allPhones.size() + ")\n" + getResources().getString(R.string.conf_contact_select_phone);
		}
		phone.setText(descriptionText);
		
		description = (TextView) findViewById(R.id.conf_contact_sms_description);
		description.setText(R.string.conf_contact_sms_description);
		
		findViewById(R.id.conf_contact_sms).setOnClickListener(this);

		checkBox = (CheckBox) findViewById(R.id.conf_contract_sms_checkbox);
		checkBox.setChecked(action == ContactManager.SMS_ACTION);
		checkBox.setEnabled(smsPhone!= null);
		checkBox.setOnCheckedChangeListener(this);

		title = (TextView) findViewById(R.id.conf_contact_email_title);
		titleText = getResources().getString(R.string.conf_contact_email_title);
		title.setText(titleText);

		phone = (TextView) findViewById(R.id.conf_contact_email_select_description);
		descriptionText = emailText;
		
		if (allEmails != null && allEmails.size() > 1) {
			descriptionText += " " + "(" + (getIndex(this.email, allEmails) + 1) + "/" + allEmails.size() + ")\n" + getResources().getString(R.string.conf_contact_select_email);
		}
		phone.setText(descriptionText);
		
		description = (TextView) findViewById(R.id.conf_contact_email_description);
		description.setText(R.string.conf_contact_email_description);
		
		findViewById(R.id.conf_contact_email).setOnClickListener(this);

		checkBox = (CheckBox) findViewById(R.id.conf_contract_email_checkbox);
		checkBox.setChecked(action == ContactManager.EMAIL_ACTION);
		checkBox.setEnabled(email != null);
		checkBox.setOnCheckedChangeListener(this);

		title = (TextView) findViewById(R.id.conf_contact_prompt_title);
		title.setText(R.string.conf_contact_prompt_title);
		
		description = (TextView) findViewById(R.id.conf_contact_prompt_description);
		description.setText(R.string.conf_contact_prompt_description);
		
		findViewById(R.id.conf_contact_prompt).setOnClickListener(this);

		checkBox = (CheckBox) findViewById(R.id.conf_contract_prompt_checkbox);
		checkBox.setChecked(action == ContactManager.PROMPT_ACTION);
		// The prompt action depends on callPhone, not on any of the other values.
		checkBox.setEnabled(callPhone != null);
		checkBox.setOnCheckedChangeListener(this);

		title = (TextView) findViewById(R.id.conf_contact_save_title);
		title.setText(R.string.conf_contact_save_title);
		
		description = (TextView) findViewById(R.id.conf_contact_save_description);
		description.setText(R.string.conf_contact_save_description);
		
		findViewById(R.id.conf_contact_save).setOnClickListener(this);
		
	}

	/**
	 * Linear search returning the first index whose value equals text, or -1; text must not be
	 * null, since equals is called on it.
	 */
	private int getIndex(String text, List<WayOfContact> ways) {
		for (int i = 0; i < ways.size(); i++) {
			
			if (text.equals(ways.get(i).getValue()))
				return i;
		}
		return -1;
	}

	@Override
	public void onClick(View view) {

		Intent intent = null;

		switch (view.getId()) {

		case R.id.conf_contact_choose:

			// The picked contact comes back to onActivityResult under CHOOSE_CONTACT.
			startActivityForResult(ContactManager.getInstance().getPickContactIntent(), CHOOSE_CONTACT);
			
			break;
		
		case R.id.conf_contact_custom_name:
			
			// A custom name needs a chosen contact; otherwise a message asks the user to pick one
			// first.
			if (lookupKey == null) {
				ExceptionHelper.handleMessage(this, "未选择联系人", "请先选择联系人");
			} else {
				
				intent = new Intent(this, ConfigureCustomNameActivity.class);
				intent.putExtra(ConfigureCustomNameActivity.EXTRA_CUSTOM_NAME, customName);
	        	intent.putExtra(ConfigureContactActivity.SLOT_EXTRA, slot);
				intent.putExtra(ConfigureActivity.EXTRA_SMALL_WIDGET, isSmall);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				startActivityForResult(intent, CHOOSE_CUSTOM_NAME);
				
			}
			
			break;
		
		case R.id.conf_contact_clear:
			
			// Clearing resets every field, including the lists and labels, so initControls shows
			// the empty slot and disables all action boxes.
			lookupKey = null;
			name = null;
			customName = null;
	        callPhone = null;
	        smsPhone = null;
	        email = null;
	        action = -1;
	        callPhoneText = null;
			smsPhoneText = null;
			emailText = null;
			allPhones = null;
			allEmails = null;
			
			// 置空其它的值
			ContactManager.getInstance().setContactInfo(this, appWidgetId, slot, lookupKey, name, customName, callPhone, smsPhone, email, action, isSmall);
			
			initControls();
			
			break;

		case R.id.conf_contact_call:

			// Choosers open only when there is more than one option; with one or none the click
			// does nothing.
			if (allPhones != null && allPhones.size() > 1) {
				
				intent = SelectWayOfContactActivity.createIntent(this, allPhones);
				startActivityForResult(intent, CHOOSE_CALL_PHONE);
			}
			
			break;

		case R.id.conf_contact_sms:

			if (allPhones != null && allPhones.size() > 1) {
				
				intent = SelectWayOfContactActivity.createIntent(this, allPhones);
				startActivityForResult(intent, CHOOSE_SMS_PHONE);
			}
			
			break;

		case R.id.conf_contact_email:

			if (allEmails != null && allEmails.size() > 1) {
				
				intent = SelectWayOfContactActivity.createIntent(this, allEmails);
				startActivityForResult(intent, CHOOSE_EMAIL);
			}
			
			break;

		case R.id.conf_contact_save:
			
			// With no contact, save stores an empty slot and closes with RESULT_OK, so the caller
			// refreshes its titles.
			if (lookupKey == null) {
				// 置空以上的值
				ContactManager.getInstance().setContactInfo(this, appWidgetId, slot, null, null, null, null, null, null, -1, isSmall);
				setResult(RESULT_OK, new Intent());
				finish();

			} else {

				// A chosen contact needs an action; otherwise a message asks for one and the
				// screen stays open.
				if (action == -1) {
					ExceptionHelper.handleMessage(this, "未选择操作", "请选择点击联系人后的操作");
				} else {

					ContactManager.getInstance().setContactInfo(this, appWidgetId, slot, lookupKey, name, customName, callPhone, smsPhone, email, action, isSmall);
					setResult(RESULT_OK, new Intent());
					finish();
				}
				
			}
			break;

		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && requestCode == CHOOSE_CONTACT) {

			// A new contact drops all values tied to the old one, so initControls again defaults
			// phone and email to the first entries, and the user must choose an action before
			// saving.
			lookupKey = ContactManager.getInstance().getContactLookupKey(this, data);
			
			name = ContactManager.getInstance().getContactName(this, lookupKey);
					
			customName = null;
	        callPhone = null;
	        smsPhone = null;
	        email = null;
	        action = -1;
	        callPhoneText = null;
			smsPhoneText = null;
			emailText = null;
			allPhones = null;
			allEmails = null;
		}

		if (resultCode == RESULT_OK && requestCode == CHOOSE_CALL_PHONE) {

			// Clearing the label makes initControls look up the text for the newly chosen phone.
			this.callPhone = data.getStringExtra(SelectWayOfContactActivity.EXTRA_RESULT);
			this.callPhoneText = null;
		}

		if (resultCode == RESULT_OK && requestCode == CHOOSE_SMS_PHONE) {

			this.smsPhone = data.getStringExtra(SelectWayOfContactActivity.EXTRA_RESULT);
			this.smsPhoneText = null;
		}

		if (resultCode == RESULT_OK && requestCode == CHOOSE_EMAIL) {

			this.email = data.getStringExtra(SelectWayOfContactActivity.EXTRA_RESULT);
			this.emailText = null;
		}

		if (resultCode == RESULT_OK && requestCode == CHOOSE_CUSTOM_NAME) {

			// An empty returned name is shown as no custom name.
			this.customName = data.getStringExtra(ConfigureCustomNameActivity.EXTRA_RESULT);
		}

		// Runs for every request code and also for cancelled results, rebuilding the screen from
		// the current fields.
		initControls();
	}

	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean checked) {

		// Only one action checkbox may be checked at a time.
		if (checked) {
			CheckBox callCheckBox = (CheckBox) findViewById(R.id.conf_contract_call_checkbox);
			CheckBox smsCheckBox = (CheckBox) findViewById(R.id.conf_contract_sms_checkbox);
			CheckBox emailCheckBox = (CheckBox) findViewById(R.id.conf_contract_email_checkbox);
			CheckBox promptCheckBox = (CheckBox) findViewById(R.id.conf_contract_prompt_checkbox);
			
			// Unchecking the other boxes fires this listener again with false, which does nothing;
			// unchecking a box by hand leaves action unchanged.
			if (!callCheckBox.equals(checkbox))
				callCheckBox.setChecked(false);
			else
				action = ContactManager.CALL_ACTION;
				
			if (!smsCheckBox.equals(checkbox))
				smsCheckBox.setChecked(false);
			else
				action = ContactManager.SMS_ACTION;
				
			if (!emailCheckBox.equals(checkbox))
				emailCheckBox.setChecked(false);
			else
				action = ContactManager.EMAIL_ACTION;
				
			if (!promptCheckBox.equals(checkbox))
				promptCheckBox.setChecked(false);
			else
				action = ContactManager.PROMPT_ACTION;
				
		}
		
	}

}
