/*
 * Implements the contact back end on the ContactsContract provider, where a contact is kept as its
 * lookup key. getPickContactIntent opens the system contact picker, and getContactLookupKey reads
 * the key from the picked row. Every other method resolves that key again, either through a lookup
 * URI or through a Data-table query filtered on LOOKUP_KEY. Phones and emails come back as
 * WayOfContact entries with localized type labels, while the photo and the view intent go through
 * the row id found by getContactId.
 */
package com.cydevan.android.picturedialwidget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactManagerNew extends ContactManager {

    public String getContactLookupKey(Context context, Intent data) {
        Uri contactData = data.getData();
        // Queries the picked contact's URI and keeps LOOKUP_KEY from its first row; an empty
        // cursor leaves the key null.
        Cursor c = context.getContentResolver().query(contactData, null, null, null, null);
        String lookupKey = null;
        if (c.moveToFirst()) {
            lookupKey = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
        }
        c.close();
        return lookupKey;
    }

    public Intent getPickContactIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        return intent;
    }

    public String getContactName(Context context, String lookupKey) {
        // CONTENT_LOOKUP_URI with the key appended resolves the contact by lookup key rather than
        // by row id.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
        try {
            // A lookup key that resolves to no contact, such as a deleted one, gives null.
            String name = null;
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            return name;
        } finally {
            cursor.close();
        }
    }

    public List<WayOfContact> getContactPhones(Context context, String lookupKey) {
        List<WayOfContact> result = new ArrayList<WayOfContact>();
        ContentResolver cr = context.getContentResolver();
        // The key is bound as a selection argument; each phone row becomes one WayOfContact, and a
        // contact with no phones gives an empty list.
        Cursor phones = cr.query(Phone.CONTENT_URI, null, ContactsContract.Data.LOOKUP_KEY + " = ?",
                new String[] { lookupKey }, null);
        while (phones.moveToNext()) {
            int type = phones.getInt(phones.getColumnIndex(Phone.TYPE));
            // getTypeLabelResource turns the numeric type into a string resource id, e.g. the
            // mobile type yields the localized "Mobile" label.
            String phoneType = context.getResources().getString(
                    Phone.getTypeLabelResource(type));
            String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            result.add(new WayOfContact(phoneType, phoneNumber));
        }
        phones.close();
        return result;
    }

    public List<WayOfContact> getContactEmails(Context context, String lookupKey) {
        List<WayOfContact> result = new ArrayList<WayOfContact>();
        ContentResolver cr = context.getContentResolver();
        Cursor emails = cr.query(Email.CONTENT_URI, null, ContactsContract.Data.LOOKUP_KEY + " = ?",
                new String[] { lookupKey }, null);
        while (emails.moveToNext()) {
            int type = emails.getInt(emails.getColumnIndex(Email.TYPE));
            String emailType = context.getResources().getString(
                    Email.getTypeLabelResource(type));
            // Email.DATA holds the address itself.
            String emailAddress = emails.getString(emails.getColumnIndex(Email.DATA));
            result.add(new WayOfContact(emailType, emailAddress));
        }
        emails.close();
        return result;
    }

    /**
     * Any exception on the way is swallowed and null returned, which getContactPhoto then replaces
     * with the default picture.
     */
    public Bitmap doGetContactPhoto(Context context, String lookupKey) {
        Bitmap bitmap = null;
        try {
            long id = getContactId(context, lookupKey);
            // The photo stream is opened from an id-based URI, so the lookup key is first resolved
            // to a row id.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context
                    .getContentResolver(), uri);
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception ex) {
            // Ignore, the caller falls back to the default picture.
        }
        return bitmap;
    }

    /**
     * Returns -1 when the lookup key resolves to no contact, such as a deleted one. The photo is
     * then the default picture, and the view intent's lookup URI leaves the contacts app to say
     * that the contact is gone.
     */
    private long getContactId(Context context, String lookupKey) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { ContactsContract.Contacts._ID }, null, null, null);
        try {
            // Only the first row is read, and the projection holds just _ID.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public Intent getViewContactIntent(Context context, String lookupKey) {
        // getLookupUri combines the row id and the key into one lookup URI for the view intent.
        Uri uri = ContactsContract.Contacts.getLookupUri(getContactId(context, lookupKey),
                lookupKey);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

}
