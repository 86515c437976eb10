/*
 * Exposes the app's SQLite tables through a ContentProvider. Each URI becomes a table choice
 * through DataDescriptor.URI_MATCHER, and projection, selection and sort arguments pass straight
 * to SQLiteDatabase. The TalkingDBHelper created in onCreate is the only shared state, and each
 * call asks it for a readable or writable database. Only table-wide codes are routed: single-row
 * URIs such as cars/5 make query return null and delete return 0, while insert and update throw
 * for them. Only insert tells the content resolver about a change.
 */
package in.sollevex.talkingcar.Providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import in.sollevex.talkingcar.Models.TalkingDBHelper;

public class TCarContentProvider extends ContentProvider {
    private static final String TAG = "CHETS_CP";

    /**
     * Set in onCreate, which the platform calls before query, insert, delete or update, all of
     * which read it.
     */
    private TalkingDBHelper talkingdb;
    @Override
    public boolean onCreate() {
        Context context = getContext();
        talkingdb = new TalkingDBHelper(context);
        // No database is opened here; the first query, insert, delete or update asks the helper
        // for one.
        return true;
    }

   @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase db = talkingdb.getReadableDatabase();
        // Stays null for any URI not matched below, and a ContentResolver.query caller then
        // receives a null cursor.
        Cursor data = null;
        int mask;
        mask = DataDescriptor.URI_MATCHER.match(uri);
        switch (mask)
        {
            case(DataDescriptor.SalesUser.PATH_MATCH):
                // The table names are literals equal to each class's PATH, and groupBy and having
                // are always null.
                data = db.query("salesusers",projection,selection,
                        selectionArgs,null,null,sortOrder);
                break;
            case(DataDescriptor.CarDetails.PATH_MATCH):
                data = db.query("cars",projection,selection,
                        selectionArgs,null,null,sortOrder);
                break;
            case(DataDescriptor.Triggers.PATH_MATCH):
                data = db.query("triggers",projection,selection,
                        selectionArgs,null,null,sortOrder);
                break;
            case(DataDescriptor.TriggerTypes.PATH_MATCH):
                data = db.query("triggertypes",projection,selection,
                        selectionArgs,null,null,sortOrder);
                break;
            case(DataDescriptor.EndUser.PATH_MATCH):
                data = db.query("endusers",projection,selection,
                        selectionArgs,null,null,sortOrder);
                break;
            case(DataDescriptor.AutoTriggerTypes.PATH_MATCH):
                data = db.query("autotriggertypes",projection,selection,
                        selectionArgs,null,null,sortOrder);
                break;
            case(DataDescriptor.FeedbackQuestions.PATH_MATCH):
                data = db.query("feedback_questions",projection,selection,
                        selectionArgs,null,null,sortOrder);
                break;
            // Single-row codes, the root code 99 and NO_MATCH (-1) land here and leave data null.
            default:
        }
        return data;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        int mask = DataDescriptor.URI_MATCHER.match(uri);
        String type = null;
        // Codes at or below 100 are only NO_MATCH (-1) and the root (99), since every table code
        // starts at 101.
        if(mask <= 100)
            throw new UnsupportedOperationException("URI " + uri +
                    " is not supported.");
        // Parity picks the type: cars (103) gives 1 and the dir type, while cars/4 (104) gives 0
        // and the item type; for a mask above 100 the remainder is 0 or 1, so type is always set.
        switch (mask % 2)
        {
            case(0): type = DataDescriptor.CONTENT_TYPE_ITEM;
                break;
            case(1): type = DataDescriptor.CONTENT_TYPE_DIR;
                break;
        }
        return type;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        SQLiteDatabase db = talkingdb.getWritableDatabase();
        long rowId;
        int mask;
        Uri returi= null;
        mask = DataDescriptor.URI_MATCHER.match(uri);
        switch (mask)
        {
            case(DataDescriptor.SalesUser.PATH_MATCH):
                Log.d(TAG,"Inserting to SalesUser");
                // SQLiteDatabase.insert returns -1 when the row cannot be written, and the steps
                // below still run with that value, giving for example .../salesusers/-1.
                rowId = db.insert("salesusers",null,contentValues);
                // Notifies observers of the table URI that was passed in, before the new row's URI
                // is built.
                getContext().getContentResolver().notifyChange(uri,null);
                returi = DataDescriptor.SalesUser.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowId)).build();
                break;
            case(DataDescriptor.CarDetails.PATH_MATCH):
                Log.d(TAG,"Inserting to CarDetails");
                rowId = db.insert("cars",null,contentValues);
                getContext().getContentResolver().notifyChange(uri,null);
                returi = DataDescriptor.CarDetails.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowId)).build();
                break;
            case(DataDescriptor.Triggers.PATH_MATCH):
                Log.d(TAG,"Inserting to Triggers");
                rowId = db.insert("triggers",null,contentValues);
                getContext().getContentResolver().notifyChange(uri,null);
                returi = DataDescriptor.Triggers.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowId)).build();
                break;
            case(DataDescriptor.TriggerTypes.PATH_MATCH):
                // TriggerTypes, EndUser, AutoTriggerTypes and FeedbackQuestions follow the same
                // insert, notify and build steps without a log line.
                rowId = db.insert("triggertypes",null,contentValues);
                getContext().getContentResolver().notifyChange(uri,null);
                returi = DataDescriptor.TriggerTypes.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowId)).build();
                break;
            case(DataDescriptor.EndUser.PATH_MATCH):
                rowId = db.insert("endusers",null,contentValues);
                getContext().getContentResolver().notifyChange(uri,null);
                returi = DataDescriptor.EndUser.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowId)).build();
                break;
            case(DataDescriptor.AutoTriggerTypes.PATH_MATCH):
                rowId = db.insert("autotriggertypes",null,contentValues);
                getContext().getContentResolver().notifyChange(uri,null);
                returi = DataDescriptor.AutoTriggerTypes.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowId)).build();
                break;
            case(DataDescriptor.FeedbackQuestions.PATH_MATCH):
                rowId = db.insert("feedback_questions",null,contentValues);
                getContext().getContentResolver().notifyChange(uri,null);
                returi = DataDescriptor.FeedbackQuestions.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowId)).build();
                break;
            // Row URIs and the root cannot be inserted into, so they throw instead of returning
            // null.
            default:
                throw new UnsupportedOperationException
                        ("URI: " + uri + " not supported.");
        }
        return returi;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = talkingdb.getWritableDatabase();
        // Stays 0 for the root and for every URI not listed, including each single-row URI.
        int delcount = 0;
        int mask;
        mask = DataDescriptor.URI_MATCHER.match(uri);
        switch (mask)
        {
            case(DataDescriptor.SalesUser.PATH_MATCH):
                delcount = db.delete("salesusers",selection,selectionArgs);
                break;
            // The bare authority passes the open writable database to the helper's onLogout
            // instead of deleting from one table, and no row count comes back.
            case(DataDescriptor.PATH_MATCH):
                talkingdb.onLogout(db);
                break;
            case(DataDescriptor.EndUser.PATH_MATCH):
                Log.d(TAG,"Deleting all Entries");
                // With no selection, every row in the table is cleared.
                delcount = db.delete("endusers",selection,selectionArgs);
                break;
            // Other tables, such as cars and triggers, cannot be deleted from through this method,
            // which returns 0 for them.
            default:
        }
        return delcount;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = talkingdb.getWritableDatabase();
        // count is assigned in every branch that does not throw, which the compiler requires
        // before the return.
        int mask, count;
        mask = DataDescriptor.URI_MATCHER.match(uri);
        Log.d(TAG,"Reaching UPDateing " + mask);
        switch (mask)
        {
            case(DataDescriptor.SalesUser.PATH_MATCH):
                Log.d(TAG,"GETTING in SalesUsers");
                // Returns the number of rows changed; a null selection updates every row in the
                // table.
                count = db.update("salesusers",contentValues,selection,selectionArgs);
                break;
            case(DataDescriptor.CarDetails.PATH_MATCH):
                Log.d(TAG,"GETTING in Cardetails");
                count = db.update("cars",contentValues,selection,selectionArgs);
                break;
            case(DataDescriptor.Triggers.PATH_MATCH):
                Log.d(TAG,"GETTING in Triggers");
                count = db.update("triggers",contentValues,selection,selectionArgs);
                break;
            case(DataDescriptor.TriggerTypes.PATH_MATCH):
                Log.d(TAG,"GETTING in Types");
                count = db.update("triggertypes",contentValues,selection,selectionArgs);
                break;
            case(DataDescriptor.EndUser.PATH_MATCH):
                Log.d(TAG,"GETTING in EndUser");
                count = db.update("endusers",contentValues,selection,selectionArgs);
                break;
            // AutoTriggerTypes, FeedbackQuestions, the root and every single-row URI are rejected
            // here.
            default:
                throw new UnsupportedOperationException
                        ("URI: " + uri + " not supported.");
        }

        return count;
    }
}
