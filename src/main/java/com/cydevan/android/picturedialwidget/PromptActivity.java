/*
 * Shows a themed popup offering call, SMS and email for one contact, opened from a widget's prompt
 * button. onCreate reads the widget id and the contact fields from extras, sets a stub layout and
 * posts SHOW_POPUP_ACTION. The handler then inflates the theme's prompt layout into a focused
 * PopupWindow, hides actions whose field is null, and routes clicks and keys back to this
 * activity. onClick starts the chosen intent, and any click or the back key dismisses the popup
 * and finishes.
 */
package com.cydevan.android.picturedialwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PromptActivity extends Activity implements
		View.OnClickListener, View.OnKeyListener {

	/**
	 * Message code the handler answers by building and showing the popup.
	 */
	final private static int SHOW_POPUP_ACTION = 10001;

	public static final String EXTRA_EMAIL = "extra_email";
	public static final String EXTRA_CALL_PHONE = "extra_call_phone";
	public static final String EXTRA_SMS_PHONE = "extra_sms_phone";
	public static final String EXTRA_NAME = "extra_name";

	/**
	 * The message is posted from onCreate after the fields are read, so the handler sees them set.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case SHOW_POPUP_ACTION: {

				// Sizes are in dp and become pixels below: at density 1.5, 155 * 1.5 + 0.5 = 233
				// and 233 * 1.5 + 0.5 = 350, the + 0.5 rounding to nearest.
				int popupWidth = 155;
				int popupHeight = 233;

				try {
					// increase width and height to reflect density
					final float scale = PromptActivity.this.getResources()
							.getDisplayMetrics().density;
					popupWidth = (int) (popupWidth * scale + 0.5f);
					popupHeight = (int) (popupHeight * scale + 0.5f);

					// appWidgetId picks the theme, so the prompt matches the widget that opened
					// it.
					ThemesManager.Theme theme = ThemesManager.getTheme(PromptActivity.this, appWidgetId);

					// get a handle on the layout inflater
					LayoutInflater inflater = (LayoutInflater) PromptActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// inflate the view from a predefined XML layout
					View layout = inflater.inflate(theme.getPromptLayout(),
							null);

					// create a focusable PopupWindow of the scaled size
					popup = new PopupWindow(layout, popupWidth, popupHeight,
							true);
					// display the popup in the center
					popup.showAtLocation(
							(View) PromptActivity.this.findViewById(R.id.popup_stub),
							Gravity.CENTER, 0, 0);
					
					// Clicks on the stub behind the popup and on the popup's own background reach
					// onClick, match no button id, and so just close.
					findViewById(R.id.popup_stub).setOnClickListener(
							PromptActivity.this);

					popup.getContentView().setOnClickListener(
							PromptActivity.this);

					TextView contactNameView = (TextView) popup.getContentView()
							.findViewById(R.id.prompt_contact_name);
					contactNameView.setText(contactName);

					// A null field hides that action's view; GONE means it takes no space.
					if (callPhone == null) {
						popup.getContentView()
								.findViewById(R.id.prompt_call_action)
								.setVisibility(View.GONE);
					}

					if (smsPhone == null) {
						popup.getContentView()
								.findViewById(R.id.prompt_sms_action)
								.setVisibility(View.GONE);
					}

					if (email == null) {
						popup.getContentView()
								.findViewById(R.id.prompt_email_action)
								.setVisibility(View.GONE);
					}

					popup.getContentView()
							.findViewById(R.id.prompt_call_button)
							.setOnClickListener(PromptActivity.this);

					popup.getContentView()
							.findViewById(R.id.prompt_sms_button)
							.setOnClickListener(PromptActivity.this);

					popup.getContentView()
							.findViewById(R.id.prompt_email_button)
							.setOnClickListener(PromptActivity.this);

					// Back is caught on the name and on each button, whichever holds focus,
					// because the focusable popup takes key events.
					popup.getContentView()
							.findViewById(R.id.prompt_contact_name)
							.setOnKeyListener(PromptActivity.this);

					popup.getContentView()
							.findViewById(R.id.prompt_call_button)
							.setOnKeyListener(PromptActivity.this);

					popup.getContentView()
							.findViewById(R.id.prompt_sms_button)
							.setOnKeyListener(PromptActivity.this);

					popup.getContentView()
							.findViewById(R.id.prompt_email_button)
							.setOnKeyListener(PromptActivity.this);

					// The name view takes focus first, so a key listener is live as soon as the
					// popup opens.
					popup.getContentView()
							.findViewById(R.id.prompt_contact_name)
							.setFocusable(true);

					popup.getContentView()
							.findViewById(R.id.prompt_contact_name)
							.setFocusableInTouchMode(true);

					popup.getContentView()
							.findViewById(R.id.prompt_contact_name)
							.requestFocus();
					
					// Button icons come from the same theme as the widget's.
					ImageView callButton = (ImageView) popup.getContentView()
							.findViewById(R.id.prompt_call_button);
					callButton.setImageResource(theme.getCallButtonDrawable());
	
					ImageView smsButton = (ImageView) popup.getContentView()
							.findViewById(R.id.prompt_sms_button);
					smsButton.setImageResource(theme.getSmsButtonDrawable());
	
					ImageView emailButton = (ImageView) popup.getContentView()
							.findViewById(R.id.prompt_email_button);
					emailButton.setImageResource(theme.getEmailButtonDrawable());

				} catch (Exception e) {
					// retry showing the popup later
					Message msg = new Message();
					// Any failure, such as the activity window not yet being ready, reposts the
					// message at once with no delay or count, so tries repeat until one succeeds.
					msg.what = SHOW_POPUP_ACTION;
					messageHandler.sendMessage(msg);
				}

				break;
			}
			default:

				super.handleMessage(message);
			}

		}

	};

	private String email;
	private String callPhone;
	private String smsPhone;

	private PopupWindow popup;

	private String contactName;

	private int appWidgetId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra keeps the field's default 0, which equals INVALID_APPWIDGET_ID, so the
		// activity finishes.
		appWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		contactName = getIntent().getStringExtra(EXTRA_NAME);
		callPhone = getIntent().getStringExtra(EXTRA_CALL_PHONE);
		smsPhone = getIntent().getStringExtra(EXTRA_SMS_PHONE);
		email = getIntent().getStringExtra(EXTRA_EMAIL);

		// The stub layout provides popup_stub, the anchor the popup is shown against.
		setContentView(R.layout.popup_stub);

		// Showing is deferred to the handler rather than done here.
		Message msg = new Message();
		msg.what = SHOW_POPUP_ACTION;
		messageHandler.sendMessage(msg);

	}

	@Override
	public void onClick(View view) {

		// Ids outside the three buttons start nothing and fall through to closing.
		switch (view.getId()) {
		case R.id.prompt_call_button: {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ callPhone));
			startActivity(intent);
			break;
		}
		case R.id.prompt_sms_button: {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"
					+ smsPhone));
			startActivity(intent);
			break;
		}
		case R.id.prompt_email_button: {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { email });
			startActivity(Intent.createChooser(intent, "发送邮件..."));
			break;
		}
		}

		// Every click, matched or not, ends the prompt.
		popup.dismiss();

		finish();

	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		boolean result = false;

		// Only the back key is consumed; others pass on to the view.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			popup.dismiss();
			finish();
			result = true;
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		// A popup still showing when the activity goes is dismissed with it.
		if (popup != null && popup.isShowing())
			popup.dismiss();
		super.onDestroy();
	}

}
