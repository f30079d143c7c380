package com.cydevan.android.picturedialwidget.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the host here
 * does not have. It holds only the contacts its caller adds and answers the queries that
 * ContactManagerNew makes: a picked contact's URI, a lookup URI, phones and emails filtered by
 * lookup key, and a contact's photo.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private static final int CONTACT = 1;
    private static final int CONTACT_BY_LOOKUP = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int PHONES = 4;
    private static final int EMAILS = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", CONTACT_BY_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
    }

    private final List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> phones = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> emails = new ArrayList<Map<String, Object>>();

    /**
     * Adds a contact and returns its URI, the one the system's contact picker hands back. The
     * photo holds encoded image bytes, or null for none.
     */
    public Uri addContact(String name, String lookupKey, byte[] photo) {
        long id = contacts.size() + 1;
        Map<String, Object> contact = new HashMap<String, Object>();
        contact.put(ContactsContract.Contacts._ID, id);
        contact.put(ContactsContract.Contacts.LOOKUP_KEY, lookupKey);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
        contacts.add(contact);
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + id);
    }

    /** Adds a phone of the given type (ContactsContract.CommonDataKinds.Phone.TYPE_*). */
    public void addPhone(String lookupKey, int type, String number) {
        phones.add(dataRow(lookupKey, type, number));
    }

    /** Adds an email of the given type (ContactsContract.CommonDataKinds.Email.TYPE_*). */
    public void addEmail(String lookupKey, int type, String address) {
        emails.add(dataRow(lookupKey, type, address));
    }

    private static Map<String, Object> dataRow(String lookupKey, int type, String value) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put(ContactsContract.Data.LOOKUP_KEY, lookupKey);
        row.put(ContactsContract.Data.DATA2, type);
        row.put(ContactsContract.Data.DATA1, value);
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
        case CONTACT:
            return cursor(projection, contacts, ContactsContract.Contacts._ID,
                    Long.parseLong(uri.getLastPathSegment()));
        case CONTACT_BY_LOOKUP:
            return cursor(projection, contacts, ContactsContract.Contacts.LOOKUP_KEY,
                    uri.getLastPathSegment());
        case CONTACT_PHOTO: {
            long id = Long.parseLong(uri.getPathSegments().get(1));
            List<Map<String, Object>> withPhoto = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> contact : contacts) {
                if (contact.get(ContactsContract.Contacts._ID).equals(id)
                        && contact.get(ContactsContract.CommonDataKinds.Photo.PHOTO) != null) {
                    withPhoto.add(contact);
                }
            }
            return cursor(projection, withPhoto, null, null);
        }
        case PHONES:
            return cursor(projection, phones, lookupColumn(selection), selectionArgs[0]);
        case EMAILS:
            return cursor(projection, emails, lookupColumn(selection), selectionArgs[0]);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Only the selection "lookup = ?" is understood. */
    private static String lookupColumn(String selection) {
        if (!(ContactsContract.Data.LOOKUP_KEY + " = ?").equals(selection)) {
            throw new IllegalArgumentException("Unsupported selection " + selection);
        }
        return ContactsContract.Data.LOOKUP_KEY;
    }

    /**
     * The rows whose column equals value (all rows when column is null), with the projection's
     * columns, or every column of the first row when the projection is null.
     */
    private static Cursor cursor(String[] projection, List<Map<String, Object>> rows,
            String column, Object value) {
        String[] columns = projection;
        if (columns == null) {
            columns = rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            if (column == null || value.equals(row.get(column))) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
