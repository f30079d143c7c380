/*
 * Holds the contact logic shared by both contacts back ends and keeps each widget's four contact
 * slots in per-widget shared preferences. A static initializer picks one back end by platform SDK
 * level, and getInstance hands it out. Subclasses supply the lookup, name, phone, email, photo and
 * intent methods, all keyed by a lookup-key string whose form is their own. setContactInfo writes
 * one slot and then asks the matching widget update service to redraw, while getContacts reads all
 * four slots back as Contact objects.
 */
package com.cydevan.android.picturedialwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactManager {

    /**
     * Action codes are stored per slot under "contact<slot>Action"; getContacts reports -1 for a
     * slot that was never set.
     */
    public static final int CALL_ACTION = 0;
    public static final int SMS_ACTION = 1;
    public static final int EMAIL_ACTION = 2;
    public static final int PROMPT_ACTION = 3;

    /**
     * Stays null if the reflective load below throws one of the caught exceptions, and getInstance
     * then returns null.
     */
    private static ContactManager instance;
    static {
        // Build.VERSION.SDK holds the API level as a string, so it is parsed here; level 5 is
        // where the ContactsContract provider used by ContactManagerNew begins.
        int ver = new Integer(Build.VERSION.SDK).intValue();
        try {
            if (ver < 5) {
                // Loading by name keeps this class free of direct references to either subclass,
                // so only the chosen one gets loaded.
                instance = (ContactManager) Class
                        .forName("com.cydevan.android.picturedialwidget.ContactManagerOld")
                        .newInstance();
            } else {
                instance = (ContactManager) Class
                        .forName("com.cydevan.android.picturedialwidget.ContactManagerNew")
                        .newInstance();
            }
        } catch (IllegalAccessException illegale) {
            // Leave the instance unset.
        } catch (InstantiationException insta) {
            // Leave the instance unset.
        } catch (ClassNotFoundException cnfe) {
            // Leave the instance unset.
        }
    }

    public static ContactManager getInstance() {
        return instance;
    }

    public abstract Bitmap doGetContactPhoto(Context context, String lookupKey);

    public abstract List<WayOfContact> getContactEmails(Context context, String lookupKey);

    public abstract String getContactLookupKey(Context context, Intent data);

    public abstract String getContactName(Context context, String lookupKey);

    public abstract List<WayOfContact> getContactPhones(Context context, String lookupKey);

    public abstract Intent getPickContactIntent();

    public abstract Intent getViewContactIntent(Context context, String lookupKey);

    /**
     * Delegates to doGetContactPhoto and replaces a null photo with the bundled ic_contact_picture
     * drawable before any corner treatment.
     */
    public Bitmap getContactPhoto(Context context, int widgetId, String lookupKey) {
        Bitmap photo = doGetContactPhoto(context, lookupKey);

        // If photo is null, grab the default.
        if (photo == null) {
            photo = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_contact_picture);
        }

        // If the user asked for rounded corners add those as well.
        if (ThemesManager.getShowRoundedCorners(context, widgetId)) {
            ThemesManager.Theme theme = ThemesManager.getTheme(context, widgetId);
            Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                    theme.getCornersDrawable());
            // The copy is ARGB_8888 so the mask's transparency survives; the photo is drawn first
            // and the theme's corner mask on top through the same photo-sized rectangle, covering
            // the corners.
            Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
            canvas.drawBitmap(photo, rect, rect, paint);
            canvas.drawBitmap(mask, rect, rect, paint);
            photo = result;
        }

        return photo;
    }

    /**
     * One preferences file per widget, e.g. widget 7 uses "pictureDialWidgetContactsData7", so
     * separate widgets keep separate slots.
     */
    protected SharedPreferences getPreferences(Context context, int widgetId) {
        return context.getSharedPreferences("pictureDialWidgetContactsData" + widgetId,
                Context.MODE_PRIVATE);
    }

    public List<Contact> getContacts(Context context, int widgetId) {
        SharedPreferences pref = getPreferences(context, widgetId);

        List<Contact> contacts = new ArrayList<Contact>();

        // Always four slots, 0 to 3; an empty slot still yields a Contact with null strings and
        // action -1, so callers can index the list by slot number.
        for (int i = 0; i < 4; i++) {
            // Keys join the slot and the field, e.g. slot 2's name is "contact2Name";
            // setContactInfo writes the same spellings.
            String lookupKey = pref.getString("contact" + i + "LookupKey", null);
            String name = pref.getString("contact" + i + "Name", null);
            String customName = pref.getString("contact" + i + "CustomName", null);
            String callPhone = pref.getString("contact" + i + "CallPhone", null);
            String smsPhone = pref.getString("contact" + i + "SmsPhone", null);
            String email = pref.getString("contact" + i + "Email", null);
            int action = pref.getInt("contact" + i + "Action", -1);
            contacts.add(new Contact(lookupKey, name, customName, callPhone, smsPhone, email,
                    action));
        }

        return contacts;
    }

    /**
     * Overwrites every field of one slot, and for SharedPreferences a null string removes that
     * key. Only slots 0 to 3 are ever read back by getContacts.
     */
    public void setContactInfo(Context context, int widgetId, int slot, String lookupKey,
            String name, String customName, String callPhone, String smsPhone, String email,
            int action, boolean isSmall) {

        SharedPreferences pref = getPreferences(context, widgetId);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("contact" + slot + "LookupKey", lookupKey);

        editor.putString("contact" + slot + "Name", name);
        editor.putString("contact" + slot + "CustomName", customName);

        editor.putString("contact" + slot + "CallPhone", callPhone);
        editor.putString("contact" + slot + "SmsPhone", smsPhone);
        editor.putString("contact" + slot + "Email", email);

        editor.putInt("contact" + slot + "Action", action);

        // commit stores the values before returning, so the redraw requested next sees the new
        // slot.
        editor.commit();

        updateContacts(context, widgetId, isSmall);
    }

    /**
     * isSmall selects which widget size's update service redraws widgetId; any exception goes to
     * ExceptionHelper instead of reaching the caller.
     */
    public static void updateContacts(Context context, int widgetId, boolean isSmall) {
        try {
            if (isSmall) {
                PictureDialWidgetSmall.UpdateService.updateService(context, widgetId);
            } else {
                PictureDialWidgetLarge.UpdateService.updateService(context, widgetId);
            }
        } catch (Exception ex) {
            ExceptionHelper.handleException(context, ex);
        }
    }

    public static class Contact {
        private String lookupKey;
        private String name;
        private String customName;
        private String callPhone;
        private String smsPhone;
        private String email;
        private int action;

        protected Contact(String lookupKey, String name, String customName, String callPhone,
                String smsPhone, String email, int action) {
            this.lookupKey = lookupKey;
            this.name = name;
            this.customName = customName;
            this.callPhone = callPhone;
            this.smsPhone = smsPhone;
            this.email = email;
            this.action = action;
        }

        public String getLookupKey() {
            return lookupKey;
        }

        /**
         * A custom name wins only when it is neither null nor empty; e.g. customName "" with name
         * "Home" returns "Home".
         */
        public String getName() {
            if (customName != null && !"".equals(customName)) {
                return customName;
            } else {
                return name;
            }
        }

        public String getDefaultName() {
            return name;
        }

        public String getCustomName() {
            return customName;
        }

        public String getCallPhone() {
            return callPhone;
        }

        public String getSmsPhone() {
            return smsPhone;
        }

        public String getEmail() {
            return email;
        }

        public int getAction() {
            return action;
        }

        /**
         * customName is left out, so this shows only the default name.
         */
        public String toString() {
            return "name: " + this.name + " lookupKey: " + this.lookupKey + " callPhone: "
                    + this.callPhone + " smsPhone: " + this.smsPhone + " email: " + this.email
                    + " action: " + this.action;
        }
    }

    /**
     * One phone number or email address paired with its localized type label, as listed by a
     * subclass; toString gives e.g. "(Mobile) " followed by the value.
     */
    public static class WayOfContact {
        private String type;
        private String value;

        protected WayOfContact(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String toString() {
            return "(" + type + ") " + value;
        }
    }
}
