package testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts as the contacts provider hands them out: phone rows (one per number, with
 * its contact's id and display name), one raw contact per contact; a phone number inserted for a
 * raw contact is added. Tests fill it through Robolectric's provider support.
 */
public class PhoneContacts extends ContentProvider {

    private static final List<Object[]> ROWS = new ArrayList<>();

    /** Installs the provider with these contacts: each entry is {contact id, name, number, Phone.TYPE}. */
    public static void install(Object[]... rows) {
        ROWS.clear();
        for (Object[] row : rows) {
            ROWS.add(row);
        }
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (uri.toString().startsWith(ContactsContract.RawContacts.CONTENT_URI.toString())) {
            // one raw contact per contact, with the contact's id
            for (Object[] row : ROWS) {
                if (selectionArgs != null && String.valueOf(row[0]).equals(selectionArgs[0])
                        && cursor.getCount() == 0) {
                    cursor.addRow(new Object[]{row[0]});
                }
            }
            return cursor;
        }
        if (!uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            return cursor;
        }
        for (Object[] row : ROWS) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case Phone.CONTACT_ID: values[i] = row[0]; break;
                    case Phone.DISPLAY_NAME: values[i] = row[1]; break;
                    case Phone.NUMBER: values[i] = row[2]; break;
                    case Phone.TYPE: values[i] = row[3]; break;
                    default: values[i] = null;
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A phone number added to a contact (a Data row of its raw contact) becomes one more phone row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
            return null;
        }
        long contact = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
        for (Object[] row : new ArrayList<>(ROWS)) {
            if (((Number) row[0]).longValue() == contact) {
                ROWS.add(new Object[]{row[0], row[1], values.getAsString(Phone.NUMBER), values.getAsInteger(Phone.TYPE)});
                return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(ROWS.size()));
            }
        }
        return null;
    }

    /** The numbers the phone holds for that contact. */
    public static List<String> numbersOf(long contactId) {
        List<String> numbers = new ArrayList<>();
        for (Object[] row : ROWS) {
            if (((Number) row[0]).longValue() == contactId) {
                numbers.add((String) row[2]);
            }
        }
        return numbers;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
