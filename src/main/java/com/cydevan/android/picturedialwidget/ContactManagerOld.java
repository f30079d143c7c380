/*
 * Implements the contact back end on the older Contacts provider used below SDK level 5, where the
 * stored "lookup key" is simply the picked person's content URI as a string. Each method parses
 * that string back into a URI and queries it directly or with a sub-directory such as phones or
 * photos appended. Emails are read from the shared ContactMethods table by person id, which
 * getContactId derives from the same URI. Photos are tried in two places, and when neither has one
 * the default picture is returned from here already.
 */
package com.cydevan.android.picturedialwidget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactManagerOld extends ContactManager {

    @Override
    public String getContactLookupKey(Context context, Intent data) {
        Uri contactData = data.getData();
        // The whole picked URI serves as the key, e.g. one ending in /people/12; every method in
        // this class relies on that form.
        return contactData.toString();
    }

    @Override
    public Intent getPickContactIntent() {
        // Picker over the People table; the picked row's URI comes back as the result data.
        return new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
    }

    @Override
    public String getContactName(Context context, String lookupKey) {
        Uri uri = Uri.parse(lookupKey);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { Contacts.People.DISPLAY_NAME }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<WayOfContact> getContactPhones(Context context, String lookupKey) {
        List<WayOfContact> result = new ArrayList<WayOfContact>();
        // A person's numbers live in that person's phones sub-directory; sorting ISPRIMARY DESC
        // puts the primary number first.
        Uri uri = Uri.withAppendedPath(Uri.parse(lookupKey), Contacts.People.Phones.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { Contacts.Phones.NUMBER, Contacts.Phones.TYPE },
                null,
                null,
                Contacts.Phones.ISPRIMARY + " DESC");
        try {
            if (cursor.moveToFirst()) {
                do {
                    String number = cursor.getString(0);
                    int type = cursor.getInt(1);
                    // null is for custom labels.
                    String typeName = Contacts.Phones.getDisplayLabel(context, type, null)
                            .toString();
                    result.add(new WayOfContact(typeName, number));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public List<WayOfContact> getContactEmails(Context context, String lookupKey) {

        // ContactMethods is keyed by person id rather than by URI, so the id is looked up first;
        // it is -1 when the URI matches no row.
        long id = getContactId(context, lookupKey);

        List<WayOfContact> result = new ArrayList<WayOfContact>();

        // _ID appears twice, which shifts the used columns: index 2 is DATA, 3 is KIND and 4 is
        // TYPE, matching the reads below.
        String[] PROJECTION = new String[] {
                Contacts.People._ID,
                Contacts.People._ID,
                Contacts.ContactMethods.DATA,
                Contacts.ContactMethods.KIND,
                Contacts.ContactMethods.TYPE,
                Contacts.People.NAME, };

        Cursor cursor = context.getContentResolver().query(
                Contacts.ContactMethods.CONTENT_URI,
                PROJECTION,
                "People._id = ?", // WHERE
                new String[] { id + "" }, // SELECTION ARGS
                Contacts.People.NAME + " ASC" // SORT ORDER
                );
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Get email address
                    String email = cursor.getString(2);
                    // Handle if it really isn't an email address.
                    int kind = cursor.getInt(3);
                    // ContactMethods also holds other kinds, such as postal addresses, so only
                    // KIND_EMAIL rows are kept.
                    if (kind == Contacts.KIND_EMAIL) {
                        // Get label and format
                        int type = cursor.getInt(4);
                        String typeName = Contacts.ContactMethods.getDisplayLabel(context,
                                Contacts.KIND_EMAIL,
                                type, null).toString();
                        result.add(new WayOfContact(typeName, email));
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public Bitmap doGetContactPhoto(Context context, String lookupKey) {
        // A null key skips both queries and goes straight to the default picture.
        if (lookupKey != null) {
            try {
                ContentResolver cr = context.getContentResolver();
                // First place tried: the photos sub-directory under the person's URI, built from
                // the person id.
                Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(
                        Contacts.People.CONTENT_URI, "" + getContactId(context, lookupKey)),
                        Contacts.Photos.CONTENT_DIRECTORY);
                Cursor cursor = cr.query(uri,
                        new String[] { Contacts.Photos.DATA },
                        null,
                        null,
                        null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            byte[] data = cursor.getBlob(0);
                            if (data != null) {
                                // Returns on the first non-null blob, so the second query runs
                                // only when this one yields no data.
                                return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // Second place tried: the Photos table addressed by the same id; getContactId
                // queries the provider again here.
                uri = Uri.withAppendedPath(Contacts.Photos.CONTENT_URI, ""
                        + getContactId(context, lookupKey));
                cursor = cr.query(uri,
                        new String[] { Contacts.Photos.DATA },
                        null,
                        null,
                        null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            byte[] data = cursor.getBlob(0);
                            if (data != null) {
                                return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                // Errors from either query are reported to ExceptionHelper, and the default
                // picture is still returned below.
                ExceptionHelper.handleException(context, ex);
            }
        }

        // Reached when neither place held photo data or a query failed.
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_contact_picture,
                new BitmapFactory.Options());
    }

    /**
     * Reads _ID from the person URI, returning -1 when that URI matches no row.
     */
    private long getContactId(Context context, String lookupKey) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(lookupKey),
                new String[] { BaseColumns._ID },
                null,
                null,
                null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                return -1;
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public Intent getViewContactIntent(Context context, String lookupKey) {
        // Views the stored person URI directly, since that URI is the key.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(lookupKey));
        return intent;
    }

}
