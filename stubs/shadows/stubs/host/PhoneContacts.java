// Stand-in for a phone's contacts provider (ContactsContract), which Robolectric's host lacks: the
// phone's contacts of phone.json (stubs/phone.json, on the test class path), installed at every start
// of the app. Phone rows, one per number, with its contact's id and display name; one raw contact per
// contact; a phone number inserted for a raw contact is added.
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PhoneContacts extends ContentProvider {

    /** {contact id, name, number, Phone.TYPE} */
    private static final List<Object[]> ROWS = new ArrayList<>();

    /** Installs the provider with the phone's contacts of phone.json. */
    public static void install() {
        ROWS.clear();
        try (InputStream in = PhoneContacts.class.getClassLoader().getResourceAsStream("phone.json")) {
            for (Object o : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("contacts")) {
                JSONObject c = (JSONObject) o;
                for (Object n : c.getJSONArray("numbers")) {
                    ROWS.add(new Object[]{c.getLongValue("id"), c.getString("name"),
                            ((JSONObject) n).getString("number"), ((JSONObject) n).getIntValue("type")});
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/phone.json not on the test class path", e);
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
