/*
 * Keeps a fixed list of visual themes for the picture dial widgets, and stores each widget
 * instance's chosen theme and rounded-corner setting in its own private preferences file. The list
 * is filled once when the class loads, and a widget's stored themeId indexes into it. Setting a
 * theme saves the id first, then asks the small or large widget's update service to refresh that
 * widget.
 */
package com.cydevan.android.picturedialwidget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class ThemesManager {
	// The stored theme id is the index into this list
	private static ArrayList<Theme> themes = new ArrayList<Theme>();

	static {
		// Order matters: index 0 is what getTheme falls back to when a widget has no stored
		// themeId, so the first entry added is the default theme.
		themes.add(new Theme(
				R.layout.widget_big_theme1,
				R.layout.widget_small_theme1,
				R.drawable.configure_button_theme1,
				R.drawable.phone_button_theme1,
				R.drawable.sms_button_theme1,
				R.drawable.email_button_theme1,
				R.drawable.prompt_button_theme1,
				R.layout.prompt_theme1,
				R.drawable.corners_theme1
				));

		themes.add(new Theme(
				R.layout.widget_big_theme2,
				R.layout.widget_small_theme2,
				R.drawable.configure_button_theme2,
				R.drawable.phone_button_theme2,
				R.drawable.sms_button_theme2,
				R.drawable.email_button_theme2,
				R.drawable.prompt_button_theme2,
				R.layout.prompt_theme2,
				R.drawable.corners_theme2
				));
	}


	public static Theme getTheme(Context context, int widgetId) {
		// themeId must be a valid index into themes; with the two entries above that means 0 or 1,
		// and ArrayList.get throws for any other value.
		return themes.get(getPreferences(context, widgetId).getInt("themeId", 0));
	}

	public static void setTheme(Context context, int widgetId, int themeId, boolean isSmall) {
		// commit writes the id synchronously, so it is saved before the widget's update is
		// requested below.
		getPreferences(context, widgetId).edit().putInt("themeId", themeId).commit();

		if (isSmall) {
			PictureDialWidgetSmall.UpdateService.updateService(context, widgetId);
		} else {
			PictureDialWidgetLarge.UpdateService.updateService(context, widgetId);
		}
	}

	public static boolean getShowRoundedCorners(Context context, int widgetId) {
		// Widgets that never stored this flag read false, meaning no rounded corners.
		return getPreferences(context, widgetId).getBoolean("showRoundedCorners", false);
	}

	public static void setShowRoundedCorners(Context context, int widgetId, boolean value) {
		getPreferences(context, widgetId).edit().putBoolean("showRoundedCorners", value).commit();
	}

	private static SharedPreferences getPreferences(Context context, int widgetId) {
		// Each widget instance gets its own preferences file; for example widgetId 7 uses
		// "pictureDialWidgetThemes7", so settings never mix between widgets.
		return context.getSharedPreferences("pictureDialWidgetThemes" + widgetId, Context.MODE_PRIVATE);
	}

	/**
	 * Holds the Android resource ids for one look; every field is set only in the constructor and
	 * then just read through the getters.
	 */
	public static class Theme {

		private int layoutBig;
		private int layoutSmall;
		private int configureButtonDrawable;
		private int callButtonDrawable;
		private int smsButtonDrawable;
		private int emailButtonDrawable;
		private int promptButtonDrawable;
		private int promptLayout;
		private int cornersDrawable;


		public Theme(int layoutBig, int layoutSmall,
				int configureButtonDrawable, int callButtonDrawable,
				int smsButtonDrawable, int emailButtonDrawable, int promptButtonDrawable,
				int promptLayout, int cornersDrawable) {
			this.layoutBig = layoutBig;
			this.layoutSmall = layoutSmall;
			this.configureButtonDrawable = configureButtonDrawable;
			this.callButtonDrawable = callButtonDrawable;
			this.smsButtonDrawable = smsButtonDrawable;
			this.emailButtonDrawable = emailButtonDrawable;
			this.promptButtonDrawable = promptButtonDrawable;
			this.promptLayout = promptLayout;
			this.cornersDrawable = cornersDrawable;
		}

		public int getLayoutBig() {
			return layoutBig;
		}

		public int getLayoutSmall() {
			return layoutSmall;
		}

		public int getConfigureButtonDrawable() {
			return configureButtonDrawable;
		}

		public int getCallButtonDrawable() {
			return callButtonDrawable;
		}

		public int getSmsButtonDrawable() {
			return smsButtonDrawable;
		}

		public int getEmailButtonDrawable() {
			return emailButtonDrawable;
		}

		public int getPromptButtonDrawable() {
			return promptButtonDrawable;
		}

		public int getPromptLayout() {
			return promptLayout;
		}

		public int getCornersDrawable() {
			return cornersDrawable;
		}
	}


}
