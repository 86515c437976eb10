/*
 * Reads cars, their triggers and the sales-user company configuration from a content provider and
 * hands the results to listeners. Each fetch method posts a query to the background poster and
 * maps cursor rows into CarModel, TriggersModel or ConfigModel through the extract helpers. It
 * then closes the cursor and posts the result to the main poster. Cars go to CarsManagerListener
 * and company configuration to CompanyListener, which are two separate listener sets. Both car
 * fetches report through the same onCarsFetched callback, so a listener cannot tell which request
 * produced a list.
 */
package in.sollevex.talkingcar.Managers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import in.sollevex.talkingcar.Models.CarModel;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.FeedbackConfigModel;
import in.sollevex.talkingcar.Models.TriggersModel;
import in.sollevex.talkingcar.Providers.DataDescriptor;
import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CarsManager {


    private static final String TAG = "CARMANAGER";
    private static final Uri CAR_CONTENT_URI = DataDescriptor.CarDetails.CONTENT_URI;
    private static final Uri TRIGGER_CONTENT_URI = DataDescriptor.Triggers.CONTENT_URI;
    /**
     * The company configuration is stored in the sales-user table, so fetchCompanyDetails reads it
     * from there.
     */
    private static final Uri SALESUSER_CONTENT_URI = DataDescriptor.SalesUser.CONTENT_URI;
    private final MainThreadPoster mMainThreadPoster;
    private final BackgroundThreadPoster mBackgroundThreadPoster;
    private ContentResolver mContentResolver;

    /**
     * Observers
     */
    private Set<CarsManagerListener> mListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<CarsManagerListener, Boolean>(1));
    private Set<CompanyListener> mCompListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<CompanyListener, Boolean>(1));


    //----------------------------------------------------------------------------------------------
    //------ constructor ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------
    public CarsManager(ContentResolver contentResolver,
                       MainThreadPoster mainThreadPoster,
                       BackgroundThreadPoster backgroundThreadPoster) {
        // Nothing is queried here; each fetch starts only when a fetch method is called.
        mContentResolver = contentResolver;
        mMainThreadPoster = mainThreadPoster;
        mBackgroundThreadPoster = backgroundThreadPoster;
    }

    //----------------------------------------------------------------------------------------------
    // observers
    // ---------------------------------------------------------------------------------------------
    public interface CarsManagerListener {

        /**
         * Gets an empty list, not null, when no car row matched.
         */
        void onCarsFetched(List<CarModel> cars);
    }

    public void registerListener(CarsManagerListener listener) {
        // Adding to a set ignores a listener that is already registered.
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(CarsManagerListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public interface CompanyListener {

        /**
         * Gets null when the provider returned no row.
         */
        void onCompanyFetched(ConfigModel company);
    }

    public void registerListener(CompanyListener listener) {
        if (listener != null) {
            mCompListeners.add(listener);
        }
    }

    public void unregisterListener(CompanyListener listener) {
        if (listener != null) {
            mCompListeners.remove(listener);
        }
    }

    //----------------------------------------------------------------------------------------------
    // fetch the list of all cars from a particular company with given id
    //----------------------------------------------------------------------------------------------
    public void fetchCarsByCompanyId(final int id) {
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // The id is passed as a selection argument bound to the ? placeholder rather than
                // concatenated into the clause.
                Cursor c = mContentResolver.query(CAR_CONTENT_URI, null,
                        "comp_id = ? ", new String[]{String.valueOf(id)}, null);
                // Cars are read without their triggers here; only fetchCarByCarId runs the per-car
                // trigger queries.
                List<CarModel> models = extractCarModelFromCursor(c, false);
                // The cursor is closed after extraction has read every row and before listeners
                // are notified.
                if (c != null) c.close();
                notifyCarsFetched(models);
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // fetch company details
    //----------------------------------------------------------------------------------------------
    public void fetchCompanyDetails() {
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // No selection, so every row is returned, but only the first one is turned into
                // the model.
                Cursor c = mContentResolver.query(SALESUSER_CONTENT_URI, null,
                        null, null, null);
                ConfigModel model = extractCompanyModelFromCursor(c);
                // Logged before close, since the count cannot be read from a closed cursor.
                Log.d(TAG, "Cursor count: " + (c != null ? c.getCount() : 0));
                if (c != null) c.close();
                notifyCompanyFetched(model);
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // fetch a single car of a company, together with its triggers
    //----------------------------------------------------------------------------------------------
    public void fetchCarByCarId(final int car_id, final int comp_id) {

        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // Both ids are bound in order: comp_id first, then car_id.
                Cursor c = mContentResolver.query(CAR_CONTENT_URI, null,
                        "comp_id = ? AND car_id = ? ", new String[]{String.valueOf(comp_id),
                                String.valueOf(car_id)}, null);
                // With triggers, each matching car row costs one more provider query for its
                // triggers.
                List<CarModel> models = extractCarModelFromCursor(c, true);
                if (c != null) c.close();
                notifyCarsFetched(models);
            }
        });
    }

    /**
     * Maps the first row only, or returns null for a null or empty cursor.
     */
    private ConfigModel extractCompanyModelFromCursor(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            ConfigModel model = new ConfigModel();
            // Integer flags such as status, bluetooth and download_status are copied as raw ints;
            // colours and the icon stay strings as stored.
            model.company_id = cursor.getInt(cursor.getColumnIndex("comp_id"));
            model.user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
            model.square = cursor.getInt(cursor.getColumnIndex("square"));
            model.trigger_time = cursor.getInt(cursor.getColumnIndex("trigger_time"));
            model.status = cursor.getInt(cursor.getColumnIndex("status"));
            model.bluetooth = cursor.getInt(cursor.getColumnIndex("bluetooth"));
            model.home_icon = cursor.getString(cursor.getColumnIndex("home_icon"));
            model.text_color = cursor.getString(cursor.getColumnIndex("text_color"));
            model.background_color = cursor.getString(cursor.getColumnIndex("background_color"));
            model.button_text_color = cursor.getString(cursor.getColumnIndex("button_text_color"));
            model.button_background_color = cursor.getString(cursor.getColumnIndex("button_background_color"));
            model.error_message_color = cursor.getString(cursor.getColumnIndex("error_message_color"));
            model.download_status = cursor.getInt(cursor.getColumnIndex("download_status"));
            // Feedback settings are read only when the feedback column is 1; otherwise
            // feedback_configuration is not assigned here.
            if (cursor.getInt(cursor.getColumnIndex("feedback")) == 1) {
                FeedbackConfigModel f = new FeedbackConfigModel();
                f.message = cursor.getString(cursor.getColumnIndex("feedback_message"));
                f.message_type = cursor.getInt(cursor.getColumnIndex("feedback_message_type"));
                f.feedback = cursor.getInt(cursor.getColumnIndex("feedback_status"));
                f.voice = cursor.getString(cursor.getColumnIndex("feedback_voice"));
                model.feedback_configuration = f;
            }
            return model;
        } else {
            return null;
        }
    }

    /**
     * Walks every row from the first. A null or empty cursor gives an empty list rather than null,
     * which callers pass on to listeners unchanged.
     */
    private List<CarModel> extractCarModelFromCursor(Cursor cursor, Boolean fetchTriggers) {
        if (cursor != null && cursor.moveToFirst()) {
            // Sized from the row count so the list need not grow while rows are added.
            List<CarModel> list = new ArrayList<>(cursor.getCount());
            do {
                CarModel model = new CarModel();
                model.id = cursor.getInt(cursor.getColumnIndex("car_id"));
                model.company_id = cursor.getInt(cursor.getColumnIndex("comp_id"));
                model.name = cursor.getString(cursor.getColumnIndex("car"));
                model.status = cursor.getInt(cursor.getColumnIndex("status"));
                model.image = cursor.getString(cursor.getColumnIndex("image"));
                model.drive_and_ride = cursor.getInt(cursor.getColumnIndex("drive_ride"));
                if (fetchTriggers) {
                    // Triggers are matched on both the car id and the company id read from this
                    // row, and the trigger cursor is closed before the next car.
                    Cursor c = mContentResolver.query(TRIGGER_CONTENT_URI, null,
                            "car_id = ? AND comp_id = ? ", new String[]{String.valueOf(model.id)
                                    , String.valueOf(model.company_id)}, null);
                    // A fresh list per car, so a car with no triggers gets an empty list.
                    model.trigger = new ArrayList<>();
                    model.trigger.addAll(extractTriggersModelFromCursor(c));
                    if (c != null) c.close();
                }
                list.add(model);
            } while (cursor.moveToNext());
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * The cursor must not be null, since its count is read before anything else; with no rows the
     * result is an empty list. It does not close the cursor, which stays with the caller.
     */
    public static List<TriggersModel> extractTriggersModelFromCursor(Cursor c) {
        List<TriggersModel> list = new ArrayList<>();
        Log.d(TAG, "triggers Count: " + c.getCount());
        if (c.moveToFirst()) {
            do {
                TriggersModel t = new TriggersModel();
                t.id = c.getInt(c.getColumnIndex("trigger_id"));
                t.company_id = c.getInt(c.getColumnIndex("comp_id"));
                // Column names differ from field names here: "trigger" feeds trigger_name and
                // "speech" feeds voice.
                t.trigger_name = c.getString(c.getColumnIndex("trigger"));
                t.display_name = c.getString(c.getColumnIndex("display_name"));
                t.message = c.getString(c.getColumnIndex("message"));
                t.voice = c.getString(c.getColumnIndex("speech"));
                t.trigger_type = c.getInt(c.getColumnIndex("trigger_type"));
                t.auto_trigger_type = c.getInt(c.getColumnIndex("auto_trigger_type"));
                t.message_type = c.getInt(c.getColumnIndex("message_type"));
                t.setting = c.getString(c.getColumnIndex("setting"));
                t.icon = c.getString(c.getColumnIndex("icon"));
                t.status = c.getInt(c.getColumnIndex("status"));
                list.add(t);
                Log.d(TAG, "Size of triggers " + list.size());
            } while (c.moveToNext());
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    //-------------------------------------
    // Notifiers
    //-------------------------------------

    private void notifyCarsFetched(final List<CarModel> cars) {
        // Posted to the main poster so listeners run there; every listener receives the same list
        // instance.
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for (CarsManagerListener listener : mListeners) {
                    listener.onCarsFetched(cars);
                }
            }
        });
    }

    private void notifyCompanyFetched(final ConfigModel company) {
        // Every CompanyListener receives the same model, which may be null.
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for (CompanyListener listener : mCompListeners) {
                    listener.onCompanyFetched(company);
                }
            }
        });
    }
}
