/*
 * Defines the SQLite schema for the local store: a profiles table and a messages table, both
 * created by onCreate the first time the database file is opened. The table and column names are
 * public constants, so any query built from them stays in step with the schema.
 */
package org.telegram.gps.push.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "messenger.db";
    /**
     * SQLiteOpenHelper calls onCreate only when no database file exists yet. Changing the schema
     * for installed copies means raising this number, which makes the helper call onUpgrade
     * instead.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String profileTable = "Profiles";
    public static final String profileId = "ProfileID";
    public static final String profileUID = "ProfileUID";
    public static final String profileName = "ProfileName";
    public static final String profileSurname = "ProfileSurname";
    public static final String profileEmail = "ProfileEmail";
    public static final String profilePassword = "ProfilePassword";
    public static final String profileAllowNotifications = "ProfileAllowNotifications";
    public static final String profileMobile = "ProfileMobile";
    public static final String profileSetupStage = "ProfileSetupStage";
    public static final String profileLastComputed = "ProfileLastComputed";
    public static final String profileCreated = "ProfileCreated";

    public static final String messageTable = "Messages";
    public static final String messageId = "MessageID";
    public static final String messageBody = "MessageBody";
    public static final String messageDate = "MessageDate";
    public static final String messageRead = "MessageRead";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the two ids and ProfileSetupStage is TEXT, so dates and the
        // notification flag are kept as strings. AUTOINCREMENT keeps SQLite from reusing the id of
        // a deleted row.
        db.execSQL("CREATE TABLE " + profileTable + " (" + profileId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + profileUID + " TEXT, " + profileName + " TEXT, " + profileSurname + " TEXT, " + profileEmail + " TEXT, "
                + profilePassword + " TEXT, " + profileAllowNotifications + " TEXT, " + profileMobile + " TEXT, "
                + profileSetupStage + " INTEGER, " + profileLastComputed + " TEXT, " + profileCreated + " TEXT)");
        // MessageRead is TEXT too, so the boolean on Message has to be converted when it is
        // written and when it is read back.
        db.execSQL("CREATE TABLE " + messageTable + " (" + messageId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + messageBody + " TEXT, " + messageDate + " TEXT, " + messageRead + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
