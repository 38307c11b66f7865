/*
 * Serves an in-memory SQLite copy of two contact tables, raw_contacts and data, so code that reads
 * phone numbers and names can be tested. insert writes into the table named by the first path
 * segment of the Uri and returns that Uri with the new row id appended. query ignores every
 * argument it is given and returns one row per phone data row joined with its contact's name row.
 */
package com.data.rabbit.two;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * The host's address book ("com.android.contacts") for the tests: raw_contacts and data rows can
 * be inserted; data/phones lists the phone rows with their contact's name.
 */
public class FakeContacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts with empty
        // tables.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), "_id", values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // An inner join on raw_contact_id: a phone row whose contact has no name row is left out,
        // and a contact with two name rows lists each phone twice. Column names are aliased to the
        // ContactsContract names callers read.
        return db.rawQuery("SELECT n.data1 AS display_name, p.data1 AS data1, p.raw_contact_id AS name_raw_contact_id,"
                        + " p.mimetype AS mimetype FROM data p JOIN data n ON n.raw_contact_id = p.raw_contact_id"
                        + " AND n.mimetype = ? WHERE p.mimetype = ?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * No row is ever removed or changed: delete and update both report 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
