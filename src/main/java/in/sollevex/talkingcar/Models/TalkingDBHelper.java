/*
 * Creates and maintains the local SQLite database through SQLiteOpenHelper. It holds seven tables:
 * sales user and company settings, cars, triggers, trigger types, automatic trigger types,
 * customer rides and feedback questions. Android calls onCreate when no schema exists yet, and
 * onUpgrade when DATABASE_VERSION exceeds the stored version. onLogout is a plain method that
 * rebuilds every table except endusers. Most tables declare UNIQUE ... ON CONFLICT REPLACE, so
 * inserting a row whose key already exists replaces the old row instead of failing.
 */
package in.sollevex.talkingcar.Models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TalkingDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "talkingcar.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which empties
     * every table, endusers included.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * comp_id, user_id, token and company_name are NOT NULL, so an insert missing any of them
     * fails. Because of the user_id key, inserting user 5 twice leaves a single row with the
     * second insert's values under a new _id.
     */
    private static final String SALESUSERS_CREATE_SQL =
            "CREATE TABLE salesusers ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "comp_id INTEGER NOT NULL, "
                    + "user_id INTEGER NOT NULL, "
                    + "token TEXT NOT NULL, "
                    + "company_name TEXT NOT NULL , "
                    + "name TEXT, "
                    + "EMAIL TEXT, "
                    + "status INTEGER, "
                    + "bluetooth INTEGER, "
                    + "car_allowed INTEGER, "
                    + "users_allowed INTEGER, "
                    + "car_edit INTEGER, "
                    + "car_delete INTEGER, "
                    + "feedback INTEGER, "
                    + "home_icon TEXT, "
                    + "text_color TEXT, "
                    + "background_color TEXT, "
                    + "button_background_color TEXT, "
                    + "button_text_color TEXT, "
                    + "error_message_color TEXT, "
                    + "square INTEGER, "
                    + "trigger_time INTEGER, "
                    + "feedback_message TEXT, "
                    + "feedback_message_type INTEGER, "
                    + "feedback_voice TEXT, "
                    + "feedback_status INTEGER, "
                    + "download_status INTEGER, "
                    + "UNIQUE (user_id) ON CONFLICT REPLACE)";

    /**
     * Keyed on car_id, so storing a car again replaces its row. comp_id is required but has no
     * foreign-key constraint.
     */
    private static final String CARDETAILS_CREATE_SQL =
            "CREATE TABLE cars ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "car_id INTEGER NOT NULL, "
                    + "comp_id INTEGER NOT NULL , "
                    + "car TEXT, "
                    + "status INTEGER, "
                    + "image TEXT, "
                    + "drive_ride INTEGER, "
                    + "UNIQUE (car_id) ON CONFLICT REPLACE)";


    /**
     * One row per trigger_id. car_id and comp_id are plain required integers, so the database
     * itself does not remove a car's triggers when the car's row is deleted.
     */
    private static final String TRIGGERS_CREATE_SQL =
            "CREATE TABLE triggers ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "trigger_id INTEGER NOT NULL, "
                    + "car_id INTEGER NOT NULL, "
                    + "comp_id INTEGER NOT NULL , "
                    + "trigger TEXT, "
                    + "display_name TEXT, "
                    + "message TEXT, "
                    + "speech TEXT, "
                    + "trigger_type INTEGER, "
                    + "auto_trigger_type INTEGER, "
                    + "message_type INTEGER, "
                    + "setting INTEGER, "
                    + "icon TEXT, "
                    + "status INTEGER, "
                    + "UNIQUE (trigger_id) ON CONFLICT REPLACE)";

    private static final String TRIGGERTYPES_CREATE_SQL =
            "CREATE TABLE triggertypes ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "trigger_id INTEGER NOT NULL, "
                    + "name TEXT, "
                    + "status INTEGER, "
                    + "UNIQUE (trigger_id) ON CONFLICT REPLACE)";

    /**
     * Same layout as triggertypes plus a setting column, also one row per trigger_id.
     */
    private static final String AUTOTRIGGERTYPES_CREATE_SQL =
            "CREATE TABLE autotriggertypes ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "trigger_id INTEGER NOT NULL, "
                    + "name TEXT, "
                    + "status INTEGER, "
                    + "setting INTEGER, "
                    + "UNIQUE (trigger_id) ON CONFLICT REPLACE)";

    /**
     * Unlike the other tables, uniqueness is on _id itself, so rows only collide when an insert
     * supplies an existing _id, and one user_id can have many rides. The column is spelled
     * braking, while CustomerEndRideModel's field is breaking. nvh and first_speed have no field
     * of that name there.
     */
    private static final String ENDUSERS_CREATE_SQL =
            "CREATE TABLE endusers ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user_id INTEGER NOT NULL, "
                    + "comp_id INTEGER NOT NULL, "
                    + "car_id INTEGER NOT NULL, "
                    + "ignition INTEGER, "
                    + "start INTEGER, "
                    + "acceleration INTEGER, "
                    + "braking INTEGER, "
                    + "eco_start_stop INTEGER, "
                    + "nvh INTEGER, "
                    + "first_speed INTEGER, "
                    + "manual_triggers INTEGER, "
                    + "feedback_status INTEGER, "
                    + "title TEXT, "
                    + "first_name TEXT, "
                    + "last_name TEXT, "
                    + "email TEXT, "
                    + "feedback_data TEXT, "
                    + "phone INTEGER, "
                    + "start_time TEXT, "
                    + "start_timestamp TEXT, "
                    + "end_time TEXT, "
                    + "end_timestamp TEXT, "
                    + "completed INTEGER, "
                    + "UNIQUE (_id) ON CONFLICT REPLACE)";

    /**
     * Keyed on question_id: re-inserting a question replaces its row, while questions not
     * re-inserted stay as they were.
     */
    private static final String FEEDBACKQUESTIONS_CREATE_SQL =
            "CREATE TABLE feedback_questions ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "question_id INTEGER NOT NULL, "
                    + "comp_id INTEGER NOT NULL , "
                    + "question TEXT, "
                    + "answer1 TEXT, "
                    + "answer2 TEXT, "
                    + "answer3 TEXT, "
                    + "answer4 TEXT, "
                    + "answer5 TEXT, "
                    + "status INTEGER, "
                    + "UNIQUE (question_id) ON CONFLICT REPLACE)";



    /**
     * Passes a null cursor factory, so default cursors are used. The file is opened or created on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public TalkingDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs inside SQLiteOpenHelper's transaction when the database is first created. No table
     * references another, so the order of these statements carries no dependency.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SALESUSERS_CREATE_SQL);
        db.execSQL(CARDETAILS_CREATE_SQL);
        db.execSQL(TRIGGERS_CREATE_SQL);
        db.execSQL(TRIGGERTYPES_CREATE_SQL);
        db.execSQL(AUTOTRIGGERTYPES_CREATE_SQL);
        db.execSQL(ENDUSERS_CREATE_SQL);
        db.execSQL(FEEDBACKQUESTIONS_CREATE_SQL);

    }

    // Recreates all tables except endusers, whose rows are kept across logouts
    public void onLogout(SQLiteDatabase db) {
        // IF EXISTS keeps each drop from failing when a table is already absent. Dropping before
        // recreating clears all of that table's rows.
        db.execSQL("DROP TABLE IF EXISTS salesusers");
        db.execSQL("DROP TABLE IF EXISTS cars");
        db.execSQL("DROP TABLE IF EXISTS triggers");
        db.execSQL("DROP TABLE IF EXISTS triggertypes");
        db.execSQL("DROP TABLE IF EXISTS autotriggertypes");
        db.execSQL("DROP TABLE IF EXISTS feedback_questions");

        // Reuses the same create constants as onCreate, so any schema edit to a constant applies
        // to both paths.
        db.execSQL(SALESUSERS_CREATE_SQL);
        db.execSQL(CARDETAILS_CREATE_SQL);
        db.execSQL(TRIGGERS_CREATE_SQL);
        db.execSQL(TRIGGERTYPES_CREATE_SQL);
        db.execSQL(AUTOTRIGGERTYPES_CREATE_SQL);
        db.execSQL(FEEDBACKQUESTIONS_CREATE_SQL);

    }

    /**
     * Drops all seven tables whatever oldVersion and newVersion are, then rebuilds the schema
     * through onCreate. A move from version 1 to 2 would leave every table empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS salesusers");
        db.execSQL("DROP TABLE IF EXISTS cars");
        db.execSQL("DROP TABLE IF EXISTS triggers");
        db.execSQL("DROP TABLE IF EXISTS triggertypes");
        db.execSQL("DROP TABLE IF EXISTS autotriggertypes");
        db.execSQL("DROP TABLE IF EXISTS endusers");
        db.execSQL("DROP TABLE IF EXISTS feedback_questions");
        onCreate(db);
    }
}
