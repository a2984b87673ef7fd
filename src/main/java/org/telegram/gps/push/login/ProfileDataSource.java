/*
 * Reads and writes Profile rows in a local SQLite table reached through DatabaseHelper. Insert and
 * Update build ContentValues from a Profile's getters and then call open() themselves before
 * running the statement. Delete and GetAllProfiles use the database field as it stands, so open()
 * must have run at least once before them. getUser asks the helper for its own database handle,
 * and CursorToProfile turns one cursor row into a Profile using the column order fixed by
 * allProfiles.
 */
package org.telegram.gps.push.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ProfileDataSource {
    private static final String TAG = ProfileDataSource.class.getSimpleName();
    SQLiteDatabase database;
    DatabaseHelper databaseHelper;

    /**
     * Projection used by GetAllProfiles. CursorToProfile reads columns by position (0 id through
     * 10 created), so reordering this array changes which value lands in which field.
     */
    String[] allProfiles = {DatabaseHelper.profileId,
            DatabaseHelper.profileUID,
            DatabaseHelper.profileName,
            DatabaseHelper.profileSurname,
            DatabaseHelper.profileEmail,
            DatabaseHelper.profilePassword,
            DatabaseHelper.profileAllowNotifications,
            DatabaseHelper.profileMobile,
            DatabaseHelper.profileSetupStage,
            DatabaseHelper.profileLastComputed,
            DatabaseHelper.profileCreated};

    public ProfileDataSource(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        // IsOpen dereferences database, so the null check must come first.
        if (database != null && IsOpen())
            close();
        boolean worked = false;
        // Retry until the database can be opened
        while (!worked) {
            try {
                database = databaseHelper.getWritableDatabase();
                worked = true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    // An interrupt during the wait is only printed, and the loop keeps retrying.
                    e1.printStackTrace();
                }
            }
        }
    }

    public void close() {
    }

    public void Insert(Profile profile) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.profileUID, profile.GetUID());
        values.put(DatabaseHelper.profileName, profile.GetName());
        values.put(DatabaseHelper.profileSurname, profile.GetSurname());
        values.put(DatabaseHelper.profileEmail, profile.GetEmail());
        values.put(DatabaseHelper.profilePassword, profile.GetPassword());
        // The boolean is written as text and parsed back with Boolean.parseBoolean in
        // CursorToProfile.
        values.put(DatabaseHelper.profileAllowNotifications, String.valueOf(profile.GetAllowNotifications()));
        values.put(DatabaseHelper.profileMobile, profile.GetMobile());
        values.put(DatabaseHelper.profileSetupStage, profile.GetSetupStage());
        values.put(DatabaseHelper.profileLastComputed, profile.GetLastComputed());
        values.put(DatabaseHelper.profileCreated, profile.GetProfileCreated());
        open();
        // The Profile's id is not put into the values.
        database.insert(DatabaseHelper.profileTable, null, values);
        close();
    }

    public void Update(Profile profile) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.profileUID, profile.GetUID());
        values.put(DatabaseHelper.profileName, profile.GetName());
        values.put(DatabaseHelper.profileSurname, profile.GetSurname());
        values.put(DatabaseHelper.profileEmail, profile.GetEmail());
        values.put(DatabaseHelper.profilePassword, profile.GetPassword());
        values.put(DatabaseHelper.profileAllowNotifications, String.valueOf(profile.GetAllowNotifications()));
        values.put(DatabaseHelper.profileMobile, profile.GetMobile());
        // Unlike Insert, the created column is not written, so an update keeps the value stored at
        // insert time.
        values.put(DatabaseHelper.profileSetupStage, profile.GetSetupStage());
        values.put(DatabaseHelper.profileLastComputed, profile.GetLastComputed());
        open();
        // The id is an int, so the concatenated WHERE clause always holds a plain number, for
        // example "<id column> = 5".
        database.update(DatabaseHelper.profileTable, values, DatabaseHelper.profileId + " = " + profile.GetId(), null);
        close();
    }

    public void Delete(Profile profile) {
        // Uses database without calling open(), so it needs an earlier open() call.
        database.delete(DatabaseHelper.profileTable, DatabaseHelper.profileId + " = " + profile.GetId(), null);
    }

    public List<Profile> GetAllProfiles() {
        List<Profile> profiles = new ArrayList<Profile>();
        // No selection or ordering is given, so every row comes back in the table's own order.
        Cursor cursor = database.query(DatabaseHelper.profileTable, allProfiles, null, null, null, null, null);
        try {
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Profile profile = CursorToProfile(cursor);
                profiles.add(profile);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profiles;
    }



    /**
     * Returns the ProfileUID from the first row the query yields, or null when the table is empty.
     * It gets a database directly from the helper rather than using the database field, so it does
     * not depend on open().
     */
    public String getUser(String x) {
        Log.d(TAG, "Running getUser in " + TAG);
        String Query = "SELECT ProfileUID FROM " + DatabaseHelper.profileTable;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(Query, null);
        String user = null;
        try {
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                user = cursor.getString(0);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    public Profile CursorToProfile(Cursor cursor) {
        Profile profile = new Profile(cursor.getInt(0));
        profile.SetUID(cursor.getString(1));
        profile.SetName(cursor.getString(2));
        profile.SetSurname(cursor.getString(3));
        profile.SetEmail(cursor.getString(4));
        profile.SetPassword(cursor.getString(5));
        profile.SetAllowNotifications(Boolean.parseBoolean(cursor.getString(6)));
        profile.SetMobile(cursor.getString(7));
        // Integer.parseInt throws NumberFormatException if the stored stage is null or not a
        // number.
        profile.SetSetupStage(Integer.parseInt(cursor.getString(8)));
        profile.SetLastComputed(cursor.getString(9));
        profile.SetProfileCreated(cursor.getString(10));
        return profile;
    }
    public boolean IsOpen() {
        // Throws if database is still null, which is why open() checks for null before calling
        // this.
        return database.isOpen();
    }
}
