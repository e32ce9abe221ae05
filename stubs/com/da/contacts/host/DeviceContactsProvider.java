/*
 * Answers contact queries from one in-memory SQLite database: authority icc uses the adn table,
 * any other URI the data table, and Phone.CONTENT_URI queries keep only phone rows.
 */
package com.da.contacts.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in: the device's contacts data, which Android's SIM ("icc") and contacts
 * ("com.android.contacts") providers give on a phone. It answers the app's queries of
 * content://icc/adn, Phone.CONTENT_URI and Data.CONTENT_URI from an in-memory SQLite database,
 * filled by insert or from a contacts file (see stubs/contacts.txt).
 */
public class DeviceContactsProvider extends ContentProvider
{
    private static final Map<String, String> KINDS = new HashMap<>();

    static
    {
        KINDS.put("phone", CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        KINDS.put("email", CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        KINDS.put("organization", CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        KINDS.put("note", CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        KINDS.put("address", CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        KINDS.put("website", CommonDataKinds.Website.CONTENT_ITEM_TYPE);
        KINDS.put("im", CommonDataKinds.Im.CONTENT_ITEM_TYPE);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate()
    {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT,"
                + " mimetype TEXT, data1 TEXT, data4 TEXT, account_type_and_data_set TEXT, photo_uri TEXT)");
        return true;
    }

    /**
     * Makes no READ_CONTACTS check, whereas Android's contacts provider refuses callers without
     * that permission.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if (uri.getAuthority().equals("icc"))
            return db.query("adn", projection, selection, selectionArgs, null, null, sortOrder);
        if (uri.equals(CommonDataKinds.Phone.CONTENT_URI))
        {
            selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
        }
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = db.insert(uri.getAuthority().equals("icc") ? "adn" : "data", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Adds the rows of a contacts file: "sim | name | number" for a SIM contact, else
     * "contact id | name | kind | value [| extra]" for one data row of a phone contact.
     */
    public void load(File file) throws IOException
    {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] field = line.trim().split("\\s*\\|\\s*");
            ContentValues values = new ContentValues();
            if (field[0].equals("sim"))
            {
                values.put("name", field[1]);
                values.put("number", field[2]);
                insert(Uri.parse("content://icc/adn"), values);
                continue;
            }
            values.put("contact_id", field[0]);
            values.put("display_name", field[1]);
            values.put("mimetype", KINDS.get(field[2]));
            values.put("data1", field[3]);
            if (field.length > 4 && field[2].equals("phone"))
                values.put("photo_uri", Uri.fromFile(new File(file.getAbsoluteFile().getParentFile(), field[4])).toString());
            else if (field.length > 4)
                values.put("data4", field[4]);
            insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /**
     * Gives null for every URI, while Android's contacts provider returns a MIME type.
     */
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    /**
     * Deletes nothing and returns 0, unlike Android's providers; update below likewise changes
     * nothing.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
