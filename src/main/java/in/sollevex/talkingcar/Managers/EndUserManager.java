/*
 * Keeps end-user ride records in a content provider and pushes them to a server. postEndUsers and
 * updateEndUser write on the background poster and then tell registered listeners on the main
 * thread, through notifyEndUsersPosted, which records changed. syncToServer reads all stored rows
 * in _id order, builds one bulk model from them and sends it with Volley; a response holding
 * "success" removes the rows that were sent. Rows are matched for update by last name plus start
 * time, and the listener set is shared between threads, so listeners may register from any thread.
 */
package in.sollevex.talkingcar.Managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.sollevex.talkingcar.Controllers.AppController;
import in.sollevex.talkingcar.Models.BulkEndUserModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;
import in.sollevex.talkingcar.Models.TriggersModel;
import in.sollevex.talkingcar.Providers.DataDescriptor;
import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.JsonHelper;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EndUserManager {

    /**
     * Every query, insert, update and delete in this class goes to this one provider table.
     */
    private static final Uri ENDUSER_CONTENT_URI = DataDescriptor.EndUser.CONTENT_URI;
    private final String TAG = this.getClass().getSimpleName();

    private ContentResolver mContentResolver;
    /**
     * Backed by a ConcurrentHashMap, so the main-thread loop in notifyEndUsersPosted can run while
     * another thread registers or unregisters; the initial capacity of 1 only sizes the map.
     */
    private Set<EndUserManagerListener> mListeners = Collections.newSetFromMap(new ConcurrentHashMap<EndUserManagerListener, Boolean>(1));
    private final MainThreadPoster mMainThreadPoster;
    private final BackgroundThreadPoster mBackgroundThreadPoster;

    /**
     * The background poster runs every provider access except the delete after a sync response,
     * and the main poster runs only listener callbacks.
     */
    public EndUserManager(ContentResolver c, MainThreadPoster poster, BackgroundThreadPoster backgroundThreadPoster) {
        mContentResolver = c;
        mMainThreadPoster = poster;
        mBackgroundThreadPoster = backgroundThreadPoster;
    }

    /**
     * Called on the main thread, either with the records just inserted or with the single record
     * just updated.
     */
    public interface EndUserManagerListener {
        void onEndUserPosted(List<CustomerEndRideModel> customers);
    }

    /**
     * Null is skipped because the ConcurrentHashMap backing the set rejects null keys; adding the
     * same listener twice keeps one entry.
     */
    public void registerListener(EndUserManagerListener listener) {
        if(listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(EndUserManagerListener listener){
        if(listener != null){
            mListeners.remove(listener);
        }
    }

    /**
     * Inserts all records in one bulkInsert on the background thread, then notifies listeners with
     * the same list. The list must hold at least one record, since its first element is logged,
     * and it is read later on that thread, so the caller should leave it unchanged after the call.
     */
    public void postEndUsers(final List<CustomerEndRideModel> endUsers) {
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "userID: " + endUsers.get(0).user_id);
                mContentResolver.bulkInsert(ENDUSER_CONTENT_URI, createBulkRequestFromList(endUsers));
                notifyEndUsersPosted(endUsers);
            }
        });
    }

    /**
     * Reads every stored row, sends them in a single POST, and deletes the rows sent only after a
     * response that carries "success". Rows stored meanwhile stay for the next sync.
     */
    public void syncToServer() {
        // Reading the rows, building the model and setting up the request all happen on the
        // background thread; the HTTP exchange itself runs on the Volley queue.
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Posting endusers to server");
                // Oldest first, so the last row read holds the highest _id sent.
                Cursor c = mContentResolver.query(ENDUSER_CONTENT_URI, null, null, null, "_id");
                if (c != null && c.moveToFirst()) {
                    Log.d(TAG, "Getting into if");
                    // The helper rewinds to the first row itself and leaves the cursor past the
                    // last row, which is why moveToLast comes next.
                    BulkEndUserModel users = getBulkEndUserModelFromCursor(c);
                    c.moveToLast();
                    // Read before close because the cursor cannot be used afterwards; with rows
                    // whose _id values are 3, 5 and 9 this holds "9", and a successful response
                    // later deletes every row with _id up to 9.
                    final String lastId = c.getString(c.getColumnIndex("_id"));
                    c.close();
                    try {
                        // If building the JSON body throws, the request is never queued and every
                        // row stays stored for the next sync.
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                                "https://talkingcar.example/v1/customer/",
                                new JSONObject(JsonHelper.jsonify(users)),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.d(TAG, "Bulk sync Response: " + response);
                                        try {
                                            // getString throws JSONException when the key is
                                            // missing, which skips the delete below; the value
                                            // itself is only logged, so any value counts.
                                            Log.d(TAG, "success: " + response.getString("success"));
                                            Log.d(TAG, "cleaning the DB");
                                            mContentResolver.delete(ENDUSER_CONTENT_URI, "_id <= ?", new String[]{lastId});
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request deletes nothing, so the same rows are sent
                                // again on the next sync.
                                error.printStackTrace();
                                try {
                                    // networkResponse is null when no HTTP reply came back, for
                                    // example on a timeout; the catch absorbs the resulting
                                    // exception.
                                    Log.d(TAG, "ERROR_RES: " + new String(error.networkResponse.data));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Uses the app-wide request queue held by AppController.
                        AppController.queue.add(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (c != null) {
                    c.close();
                }
            }
        });
    }

    /**
     * Builds one CustomerEndRideModel per row, in the cursor's row order, looking each column up
     * by name so the projection's column order does not matter. The comp_id column fills
     * company_id and braking fills breaking. An empty cursor gives a model with no customers.
     */
    private BulkEndUserModel getBulkEndUserModelFromCursor(Cursor c) {
        BulkEndUserModel endUsers = new BulkEndUserModel();
        if (c.moveToFirst()) {
            do {
                CustomerEndRideModel endUser = new CustomerEndRideModel();

                Log.d(TAG, "index: " + c.getColumnName(1));

                endUser.user_id = c.getInt(c.getColumnIndex("user_id"));
                endUser.company_id = c.getInt(c.getColumnIndex("comp_id"));
                endUser.car_id = c.getInt(c.getColumnIndex("car_id"));
                endUser.ignition = c.getInt(c.getColumnIndex("ignition"));
                endUser.start = c.getInt(c.getColumnIndex("start"));
                endUser.acceleration = c.getInt(c.getColumnIndex("acceleration"));
                endUser.breaking = c.getInt(c.getColumnIndex("braking"));
                endUser.eco_start_stop = c.getInt(c.getColumnIndex("eco_start_stop"));
                endUser.completed = c.getInt(c.getColumnIndex("completed"));
                endUser.manual_triggers = c.getInt(c.getColumnIndex("manual_triggers"));
                endUser.start_time = c.getString(c.getColumnIndex("start_time"));
                endUser.end_time = c.getString(c.getColumnIndex("end_time"));
                endUser.start_timestamp = c.getString(c.getColumnIndex("start_timestamp"));
                endUser.end_timestamp = c.getString(c.getColumnIndex("end_timestamp"));
                endUser.feedback_status = c.getInt(c.getColumnIndex("feedback_status"));
                endUser.title = c.getString(c.getColumnIndex("title"));
                endUser.first_name = c.getString(c.getColumnIndex("first_name"));
                endUser.last_name = c.getString(c.getColumnIndex("last_name"));
                endUser.email = c.getString(c.getColumnIndex("email"));
                endUser.phone = c.getLong(c.getColumnIndex("phone"));
                endUser.feedback_data = c.getString(c.getColumnIndex("feedback_data"));
                endUsers.customers.add(endUser);
            } while (c.moveToNext());
        }
        return endUsers;
    }


    /**
     * Maps each record to one row of 13 columns, index for index with the list; the trigger
     * counters and feedback columns are not set here, so new rows start with whatever the provider
     * gives them. An empty list yields an empty array.
     */
    public ContentValues[] createBulkRequestFromList(List<CustomerEndRideModel> endUsers) {

        ContentValues[] mValues = new ContentValues[endUsers.size()];
        for (int i = 0; i < mValues.length; i++) {
            mValues[i] = new ContentValues();
            Log.d(TAG, "USER_ID: " + i + " " + endUsers.get(i).user_id);
            mValues[i].put("user_id", endUsers.get(i).user_id);
            // company_id is stored under comp_id, the same column name the cursor reader uses.
            mValues[i].put("comp_id", endUsers.get(i).company_id);
            mValues[i].put("car_id", endUsers.get(i).car_id);
            mValues[i].put("title", endUsers.get(i).title);
            mValues[i].put("first_name", endUsers.get(i).first_name);
            mValues[i].put("last_name", endUsers.get(i).last_name);
            mValues[i].put("email", endUsers.get(i).email);
            mValues[i].put("phone", endUsers.get(i).phone);
            mValues[i].put("start_time", endUsers.get(i).start_time);
            mValues[i].put("start_timestamp", endUsers.get(i).start_timestamp);
            mValues[i].put("end_time", endUsers.get(i).end_time);
            mValues[i].put("end_timestamp", endUsers.get(i).end_timestamp);
            mValues[i].put("completed", endUsers.get(i).completed);
        }
        return mValues;
    }



    /**
     * Changes the stored row that matches the record's last_name and start_time, then notifies
     * listeners with just this record. The trigger picks one column: types 1 and 4 set the column
     * from autoTriggerType to 1, type 2 adds one to manual_triggers, and type 3 sets completed to
     * 1. When feedback is true the record's feedback fields are written as well, so one call can
     * do both.
     */
    public void updateEndUser(final CustomerEndRideModel endUser,final TriggersModel trigger, final boolean feedback){
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                if(trigger != null){
                    String updateColumn = "";
                    int i = 0;
                    switch (trigger.trigger_type){
                        case 1: updateColumn = autoTriggerType(trigger);
                                cv.put(updateColumn, 1);
                                break;
                        case 2: updateColumn = "manual_triggers";
                                // The current count has to be read first because ContentValues can
                                // only set a value, not add to it; a stored count of 2 becomes 3.
                                Cursor c = mContentResolver.query(DataDescriptor.EndUser.CONTENT_URI, null,
                                         "last_name = ? AND start_time = ? " ,
                                        new String[]{endUser.last_name, String.valueOf(endUser.start_time)}, null);
                                // If no row matches, manual_triggers is left out of the update.
                                if(c.moveToFirst()){
                                    i = c.getInt(c.getColumnIndex(updateColumn));
                                    cv.put(updateColumn, ++i);
                                }
                                c.close();
                                break;
                        case 3: updateColumn = "completed";
                                cv.put(updateColumn, 1);
                                break;
                        case 4: updateColumn = autoTriggerType(trigger);
                                cv.put(updateColumn, 1);
                                break;
                    }
                }
                if(feedback){
                    cv.put("feedback_status", endUser.feedback_status);
                    cv.put("feedback_data", endUser.feedback_data);
                }
                // Every row with the same last name and start time receives these values;
                // start_time is matched as a string.
                mContentResolver.update(DataDescriptor.EndUser.CONTENT_URI,cv,
                        "last_name = ? AND start_time = ? " ,
                        new String[]{endUser.last_name, String.valueOf(endUser.start_time)});
                List<CustomerEndRideModel> model = new ArrayList<CustomerEndRideModel>();
                model.add(endUser);
                notifyEndUsersPosted(model);
            }
        });

    }

    /**
     * Maps auto_trigger_type 1 to 7 to a column name, for example 4 to braking; any other value
     * returns the initial empty name.
     */
    private String autoTriggerType(TriggersModel trigger){
        String ttype = "";
        switch (trigger.auto_trigger_type){
            case 1: ttype = "ignition";break;
            case 2: ttype = "start";break;
            case 3: ttype = "acceleration";break;
            case 4: ttype = "braking";break;
            case 5: ttype = "eco_start_stop";break;
            case 6: ttype = "nvh";break;
            case 7: ttype = "first_speed";break;
        }

        return ttype;
    }

    /**
     * All listeners receive the same list instance on the main thread, after the provider write
     * that came before this call has been issued.
     */
    private void notifyEndUsersPosted(final List<CustomerEndRideModel> customers) {
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for(EndUserManagerListener listener: mListeners) {
                    listener.onEndUserPosted(customers);
                }
            }
        });
    }

}
