/*
 * Renders the two-contact widget for given widget ids, using the same steps as the large widget
 * with a smaller layout. onUpdate sends the ids to UpdateService under EXTRA_WIDGET_IDS. onStart
 * builds each widget with buildUpdate and pushes it through AppWidgetManager, and the static
 * updateService does this for one id directly. buildUpdate fills a photo, a name and an action
 * button for the first two contacts only, and wires each to a call, SMS, email, prompt or
 * view-contact PendingIntent. It also marks the configure intent as coming from a small widget.
 */
package com.cydevan.android.picturedialwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

public class PictureDialWidgetSmall extends AppWidgetProvider {

	/**
	 * Update Service for contact dialer widget.
	 */
	public static class UpdateService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * Put together the AppWidget update for this widget.
		 */
		public static RemoteViews buildUpdate(Context context, int widgetId) {

			ThemesManager.Theme theme = ThemesManager.getTheme(context, widgetId);

			// The theme supplies the small layout and every button drawable set below.
			RemoteViews views = new RemoteViews(context.getPackageName(),
					theme.getLayoutSmall());

			views.setImageViewResource(R.id.configure_button,
					theme.getConfigureButtonDrawable());

			List<ContactManager.Contact> contacts = ContactManager.getInstance().getContacts(
					context, widgetId);

			for (int i = 0; i < contacts.size(); i++) {
				int actionResource = -1;
				int contactPhotoResource = -1;
				int contactNameResource = -1;
				// Only indices 0 and 1 get slot ids; any later contact keeps -1 and is skipped
				// below.
				switch (i) {
				case 0:
					actionResource = R.id.contact1_button;
					contactPhotoResource = R.id.contact1_photo;
					contactNameResource = R.id.contact1_name;
					break;
				case 1:
					actionResource = R.id.contact2_button;
					contactPhotoResource = R.id.contact2_photo;
					contactNameResource = R.id.contact2_name;
					break;
				}

				// the small widget only has room for two contacts
				if (actionResource == -1)
					continue;

				// Even an empty slot gets its photo set here, from getContactPhoto called with a
				// null key.
				Bitmap bitmap = ContactManager.getInstance().getContactPhoto(context,
						widgetId, contacts.get(i).getLookupKey());

				views.setImageViewBitmap(contactPhotoResource, bitmap);

				// A null lookup key marks an empty slot; INVISIBLE hides its button and name while
				// keeping their space.
				if (contacts.get(i).getLookupKey() == null) {
					views.setViewVisibility(actionResource, View.INVISIBLE);
					views.setViewVisibility(contactNameResource,
							View.INVISIBLE);
				} else {
					// Tapping the photo fires the intent ContactManager builds from the lookup
					// key.
					views.setOnClickPendingIntent(
							contactPhotoResource,
							PendingIntent.getActivity(context,
									0,
									ContactManager.getInstance()
											.getViewContactIntent(
													context,
													contacts.get(i)
															.getLookupKey()), 0));

					views.setViewVisibility(actionResource, View.VISIBLE);
					views.setViewVisibility(contactNameResource, View.VISIBLE);

					PendingIntent pendingIntent;
					Intent intent;
					// The stored action decides the button icon and its tap target; any other
					// value leaves the default icon with no click intent.
					switch (contacts.get(i).getAction()) {
					case ContactManager.CALL_ACTION:
						views.setImageViewResource(actionResource,
								theme.getCallButtonDrawable());
						intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ contacts.get(i).getCallPhone()));
						// All PendingIntents here but the email chooser's use request code 0 and
						// no flags. Intents that differ only in extras would share one,
						// because extras are not part of the match.
						pendingIntent = PendingIntent.getActivity(context, 0,
								intent, 0);
						views.setOnClickPendingIntent(actionResource,
								pendingIntent);
						break;
					case ContactManager.SMS_ACTION:
						views.setImageViewResource(actionResource,
								theme.getSmsButtonDrawable());
						// ACTION_VIEW on an smsto: URI opens a message to the SMS number.
						intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("smsto:" + contacts.get(i).getSmsPhone()));
						pendingIntent = PendingIntent.getActivity(context, 0,
								intent, 0);
						views.setOnClickPendingIntent(actionResource,
								pendingIntent);
						break;
					case ContactManager.EMAIL_ACTION:
						views.setImageViewResource(actionResource,
								theme.getEmailButtonDrawable());
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(
								Intent.EXTRA_EMAIL,
								new String[] { contacts.get(i).getEmail() });

						// Choosers differ only in extras: each slot of each widget gets its own
						// request code, and its address is updated on every redraw.
						pendingIntent = PendingIntent.getActivity(
								context, widgetId * 4 + i,
								Intent.createChooser(intent, "发送邮件..."),
								PendingIntent.FLAG_UPDATE_CURRENT);
						// Example: widget 5, slot 1 gets request code 5 * 4 + 1 = 21; only slots 0
						// and 1 are used here.
						views.setOnClickPendingIntent(actionResource,
								pendingIntent);
						break;
					case ContactManager.PROMPT_ACTION:
						views.setImageViewResource(actionResource,
								theme.getPromptButtonDrawable());

						Intent promptIntent = new Intent(context,
								PromptActivity.class);

						// The widget id sent here decides which theme PromptActivity draws with.
						promptIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
								widgetId);

						promptIntent.putExtra(PromptActivity.EXTRA_EMAIL,
								contacts.get(i).getEmail());

						promptIntent.putExtra(PromptActivity.EXTRA_CALL_PHONE,
								contacts.get(i).getCallPhone());

						promptIntent.putExtra(PromptActivity.EXTRA_SMS_PHONE,
								contacts.get(i).getSmsPhone());

						promptIntent.putExtra(PromptActivity.EXTRA_NAME,
								contacts.get(i).getName());

						Uri promptIntentData = Uri.withAppendedPath(Uri
								.parse(PictureDialWidgetSmall.URI_SCHEME
										+ "://contact/all"),
								"" + contacts.get(i).getCallPhone()
										+ contacts.get(i).getSmsPhone()
										+ contacts.get(i).getEmail());
						promptIntent.setData(promptIntentData);

						pendingIntent = PendingIntent.getActivity(context, 0,
								promptIntent, 0);
						views.setOnClickPendingIntent(actionResource,
								pendingIntent);

						break;
					}

					// Only filled slots get a name; empty ones keep a hidden name view.
					views.setTextViewText(contactNameResource, contacts.get(i)
							.getName());
				}
			}

			Intent configIntent = new Intent(context, ConfigureActivity.class);

			// This extra tells ConfigureActivity the widget is the small one; the large widget
			// does not send it.
			configIntent.putExtra(ConfigureActivity.EXTRA_SMALL_WIDGET, true);

			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

			Uri configIntentData = Uri.withAppendedPath(Uri
					.parse("picturedialwidget://" + widgetId), "" + widgetId);

			configIntent.setData(configIntentData);

			PendingIntent configPendingIntent = PendingIntent.getActivity(
					context, 0, configIntent, 0);
			views.setOnClickPendingIntent(R.id.configure_button,
					configPendingIntent);

			return views;
		}

		@Override
		public void onStart(Intent intent, int startId) {
			Log.d(PictureDialWidgetSmall.TAG, "onStart()");

			// A sticky service that the system restarts gets a null intent and has nothing to
			// update. Any other start intent must carry EXTRA_WIDGET_IDS, because the array is
			// iterated without a null check.
			int[] allWidgetIds = intent == null ? new int[0] : intent
					.getIntArrayExtra(PictureDialWidgetSmall.EXTRA_WIDGET_IDS);

			// Each id is rebuilt from scratch and pushed in turn.
			for (int widgetId : allWidgetIds) {
				RemoteViews view = buildUpdate(this, widgetId);
				Log.d(PictureDialWidgetSmall.TAG, "update built");

				// Push update for this widget to the home screen
				AppWidgetManager manager = AppWidgetManager.getInstance(this);
				manager.updateAppWidget(widgetId, view);

				Log.d(PictureDialWidgetSmall.TAG, "widget updated");
			}

			// stopSelf(startId) stops only if no newer start has arrived since, leaving later id
			// batches to finish.
			stopSelf(startId);
		}

		/**
		 * Builds and pushes one widget on the caller's thread; no service is started.
		 */
		public static void updateService(Context context, int widgetId) {
			Log.d(PictureDialWidgetSmall.TAG, "onStart()");

			RemoteViews view = buildUpdate(context, widgetId);
			Log.d(PictureDialWidgetSmall.TAG, "update built");

			// Push update for this widget to the home screen
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(widgetId, view);

			Log.d(PictureDialWidgetSmall.TAG, "widget updated");

		}
	}

	/** {@inheritDoc} */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d(TAG, "onUpdate()");

		Intent updateService = new Intent(context,
				PictureDialWidgetSmall.UpdateService.class);
		// The key matches the one onStart reads the array from.
		updateService.putExtra(EXTRA_WIDGET_IDS, appWidgetIds);
		context.startService(updateService);
	}

	/**
	 * Scheme of the prompt data URIs; the configure URI writes its scheme out literally.
	 */
	protected static final String URI_SCHEME = "picture_dial_widget";

	private static final String TAG = "ContactDialerWidget.UpdateService";

	protected static final String EXTRA_WIDGET_IDS = "extra_widget_ids";

}
