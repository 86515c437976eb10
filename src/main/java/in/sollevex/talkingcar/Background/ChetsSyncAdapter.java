/*
 * Runs a blocking, three-step server sync on the sync adapter's background thread and copies the
 * results into the app's content provider. It first posts the user's credentials to the login
 * endpoint and replaces the stored user/company row with the response. It then fetches the
 * company's cars with their triggers and, when the company has feedback enabled, its feedback
 * questions, inserting each set in one batch. Each remote file reference found along the way (home
 * icon, feedback voice, car images, trigger icons and voices) is queued as a DownloadsModel in the
 * static downloads list. Progress is reported through the app-wide SyncObservable, whose last
 * value set by a sync is 5.
 */
package in.sollevex.talkingcar.Background;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import in.sollevex.talkingcar.Controllers.AppController;
import in.sollevex.talkingcar.Controllers.Controller;
import in.sollevex.talkingcar.Managers.DownloadsManager;
import in.sollevex.talkingcar.Models.CarDetailsModel;
import in.sollevex.talkingcar.Models.CarModel;
import in.sollevex.talkingcar.Models.CompanyModel;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.DetailsModel;
import in.sollevex.talkingcar.Models.DownloadsModel;
import in.sollevex.talkingcar.Models.FeedbackDetailsModel;
import in.sollevex.talkingcar.Models.FeedbackQuestionModel;
import in.sollevex.talkingcar.Models.ModelUserDetail;
import in.sollevex.talkingcar.Models.TriggersModel;
import in.sollevex.talkingcar.Providers.DataDescriptor;
import in.sollevex.talkingcar.Utilities.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class ChetsSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "CHETS_SYNC";

    /**
     * Every request URL is built by appending a path and a trailing slash to this base, e.g.
     * LOGIN_URL is BASE_URL + "login/".
     */
    public static final String BASE_URL = "https://api.example/v1/";
    public static final String LOGIN_URL = BASE_URL + "login/";

    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000;  // 15 seconds
    private static final int NET_READ_TIMEOUT_MILLIS = 10000;  // 10 seconds
    ContentResolver mContentResolver;
    Context mContext;
    DownloadsManager fileSyncer;
    /**
     * Taken from AppController.syncStatus, so any observer registered there sees the status codes
     * set during a sync.
     */
    SyncObservable syncStatus;
    /**
     * Static, so every adapter instance shares it, and each constructor replaces it with a fresh
     * empty list; onPerformSync only appends. Each entry holds a content URI, the column that will
     * hold the file, and the column/id pair selecting the row to update.
     */
    public static List<DownloadsModel> downloads;

    /**
     * Looks up the shared status observable and the content resolver once, so every onPerformSync
     * run works against the same objects.
     */
    public ChetsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        AppController context1 = (AppController) getContext();
        syncStatus = AppController.syncStatus;
        downloads = new ArrayList<>();
        mContentResolver = getContext().getContentResolver();
    }

    /**
     * Same setup as the two-argument constructor; allowParallelSyncs is only passed on to the
     * framework.
     */
    public ChetsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        AppController context1 = (AppController) getContext();
        syncStatus = AppController.syncStatus;
        downloads = new ArrayList<>();
        mContentResolver = getContext().getContentResolver();
    }

    /*
     * Specify the code you want to run in the sync adapter. The entire
     * sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        // The future serves as both the success and the error listener, so get() below either
        // returns the parsed JSON body or throws ExecutionException wrapping the request error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        HashMap<String, String> params = new HashMap<>();
        // Credentials in the sync extras take priority; when a key is absent the values held in
        // AppController are sent instead.
        params.put("username", extras.getString("useremail", AppController.useremail));
        params.put("password", extras.getString("userpass", AppController.userpass));
        Log.d(TAG, "PERFORMING SYNC NOW");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, LOGIN_URL, new JSONObject(params), future, future);

        Controller.mRequestQueue.add(jsonObjectRequest);
        try {
            try {
                JSONObject response = future.get(); // this will block
                ModelUserDetail newUser = JsonHelper.objectify(response.toString(), ModelUserDetail.class);
                // Only the first details entry is used; an empty list throws
                // IndexOutOfBoundsException, which no catch block here handles, so the status
                // still ends at 5 and the exception leaves the method.
                DetailsModel detail = newUser.getDetails().get(0);
                CompanyModel comp = detail.getCompany();
                ConfigModel config = detail.getConfigurations();

                // Queued before the row is written; the entry only records where a downloaded file
                // belongs, here the home_icon column of the user row whose comp_id matches.
                DownloadsModel homeIcon = new DownloadsModel();
                homeIcon.uri = DataDescriptor.SalesUser.CONTENT_URI;
                homeIcon.url = config.home_icon;
                homeIcon.urlColumn = "home_icon";
                homeIcon.whereColumn = "comp_id";
                homeIcon.whereId = comp.id;
                downloads.add(homeIcon);
                final ContentValues mNewValues = new ContentValues();
                mNewValues.put("comp_id", comp.id);
                mNewValues.put("user_id", newUser.getUser_id());
                mNewValues.put("token", newUser.getToken());
                mNewValues.put("company_name", comp.company_name);
                mNewValues.put("name", comp.name);
                mNewValues.put("EMAIL", comp.email);
                mNewValues.put("status", comp.status);
                mNewValues.put("bluetooth", config.bluetooth);
                mNewValues.put("car_allowed", comp.car_allowed);
                mNewValues.put("users_allowed", comp.users_allowed);
                mNewValues.put("car_edit", comp.car_edit);
                mNewValues.put("car_delete", comp.car_delete);
                mNewValues.put("feedback", comp.feedback);
                mNewValues.put("home_icon", config.home_icon);
                mNewValues.put("text_color", config.text_color);
                mNewValues.put("background_color", config.background_color);
                mNewValues.put("button_background_color", config.button_background_color);
                mNewValues.put("button_text_color", config.button_text_color);
                mNewValues.put("error_message_color", config.error_message_color);
                mNewValues.put("square", config.square);
                mNewValues.put("trigger_time", config.trigger_time);
                mNewValues.put("feedback_message_type", config.feedback_configuration.message_type);
                mNewValues.put("feedback_message", config.feedback_configuration.message);
                mNewValues.put("feedback_status", config.feedback_configuration.feedback);
                mNewValues.put("feedback_voice", config.feedback_configuration.voice);
                // The voice file is queued only when feedback status is 1 and the voice URL is
                // non-empty; e.g. status 1 with voice "" queues nothing, though feedback_voice
                // still stores the empty value.
                if (config.feedback_configuration.feedback == 1 && config.feedback_configuration.voice != null && !config.feedback_configuration.voice.isEmpty()) {
                    DownloadsModel feedVoice = new DownloadsModel();
                    feedVoice.url = config.feedback_configuration.voice;
                    feedVoice.urlColumn = "feedback_voice";
                    feedVoice.uri = DataDescriptor.SalesUser.CONTENT_URI;
                    feedVoice.whereColumn = "comp_id";
                    feedVoice.whereId = comp.id;
                    downloads.add(feedVoice);
                }
                // Passing no selection asks the provider to delete all user rows, so the insert
                // below leaves only this login's values.
                mContentResolver.delete(DataDescriptor.SalesUser.CONTENT_URI, null, null);
                mContentResolver.insert(DataDescriptor.SalesUser.CONTENT_URI, mNewValues);

                RequestFuture<JSONObject> carFuture = RequestFuture.newFuture();
                // Depends on the company id from the login response; e.g. comp.id 7 requests
                // BASE_URL + "car_details/7/". Like the login call, get() below blocks until the
                // response or an error arrives.
                JsonObjectRequest jsonCarRequest = new JsonObjectRequest(Request.Method.GET, BASE_URL + "car_details/" + comp.id + "/", null, carFuture, carFuture);
                Controller.mRequestQueue.add(jsonCarRequest);
                String CarJsonString = carFuture.get().toString();
                Log.d(TAG, "TRIGGER STRING: " + CarJsonString);
                CarDetailsModel cardetails = JsonHelper.objectify(CarJsonString, CarDetailsModel.class);
                // A null result or a missing details list skips the whole car step, but the
                // feedback step below still runs.
                if (cardetails != null && cardetails.details != null) {
                    // All car and trigger inserts are collected here so they reach the provider in
                    // a single applyBatch call.
                    ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                    for (CarModel cardetail : cardetails.details) {

                        // Each car queues its image with no empty check; car_id is the key used to
                        // find the row to update.
                        DownloadsModel carImage = new DownloadsModel();
                        carImage.uri = DataDescriptor.CarDetails.CONTENT_URI;
                        carImage.url = cardetail.image;
                        carImage.urlColumn = "image";
                        carImage.whereColumn = "car_id";
                        carImage.whereId = cardetail.id;
                        downloads.add(carImage);


                        batch.add(ContentProviderOperation.newInsert(DataDescriptor.CarDetails.CONTENT_URI)
                                .withValue("car_id", cardetail.id)
                                .withValue("comp_id", cardetail.company_id)
                                .withValue("car", cardetail.name)
                                .withValue("status", cardetail.status)
                                .withValue("image", cardetail.image)
                                .withValue("drive_ride", cardetail.drive_and_ride)
                                .build());
                        // Trigger rows store the enclosing car's id as car_id, which ties each
                        // trigger to the car it was listed under.
                        List<TriggersModel> triggers = cardetail.trigger;
                        for (TriggersModel trigger : triggers) {
                            if (trigger.icon != null && !trigger.icon.isEmpty()) {
                                DownloadsModel triggerIcon = new DownloadsModel();
                                triggerIcon.uri = DataDescriptor.Triggers.CONTENT_URI;
                                triggerIcon.url = trigger.icon;
                                triggerIcon.urlColumn = "icon";
                                triggerIcon.whereColumn = "trigger_id";
                                triggerIcon.whereId = trigger.id;
                                downloads.add(triggerIcon);
                            }
                            // The voice URL is stored in the speech column, and the download entry
                            // names that same column, so the downloaded file targets the value
                            // written in the batch below.
                            if (trigger.voice != null && !trigger.voice.isEmpty()) {
                                DownloadsModel triggerVoice = new DownloadsModel();
                                triggerVoice.uri = DataDescriptor.Triggers.CONTENT_URI;
                                triggerVoice.url = trigger.voice;
                                triggerVoice.urlColumn = "speech";
                                triggerVoice.whereColumn = "trigger_id";
                                triggerVoice.whereId = trigger.id;
                                downloads.add(triggerVoice);
                            }
                            batch.add(ContentProviderOperation.newInsert(DataDescriptor.Triggers.CONTENT_URI)
                                    .withValue("trigger_id", trigger.id)
                                    .withValue("car_id", cardetail.id)
                                    .withValue("comp_id", trigger.company_id)
                                    .withValue("trigger", trigger.trigger_name)
                                    .withValue("display_name", trigger.display_name)
                                    .withValue("message", trigger.message)
                                    .withValue("speech", trigger.voice)
                                    .withValue("trigger_type", trigger.trigger_type)
                                    .withValue("auto_trigger_type", trigger.auto_trigger_type)
                                    .withValue("message_type", trigger.message_type)
                                    .withValue("setting", trigger.setting)
                                    .withValue("icon", trigger.icon)
                                    .withValue("status", trigger.status)
                                    .build());
                        }
                    }
                    // Applied through the provider authority string; a RemoteException or
                    // OperationApplicationException here is caught below and recorded as a
                    // database error in syncResult.
                    mContentResolver.applyBatch("in.sollevex.talkingcar.provider", batch);
                }
                // Uses the company's feedback flag, not the configuration's feedback status that
                // decided the voice download above.
                if (comp.feedback == 1) {
                    RequestFuture<JSONObject> feedbackFuture = RequestFuture.newFuture();
                    // e.g. comp.id 7 requests BASE_URL + "feedback_data/7/"; this third blocking
                    // call runs only after the car rows are written.
                    JsonObjectRequest jsonFeedbackRequest = new JsonObjectRequest(Request.Method.GET, BASE_URL + "feedback_data/" + comp.id + "/", null, feedbackFuture, feedbackFuture);
                    Controller.mRequestQueue.add(jsonFeedbackRequest);
                    String feedbackQuestionString = feedbackFuture.get().toString();
                    FeedbackDetailsModel feedbackDetailsModel = JsonHelper.objectify(feedbackQuestionString, FeedbackDetailsModel.class);
                    if (feedbackDetailsModel != null && feedbackDetailsModel.details != null) {
                        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                        for (FeedbackQuestionModel questionModel : feedbackDetailsModel.details) {
                            batch.add(ContentProviderOperation.newInsert(DataDescriptor.FeedbackQuestions.CONTENT_URI)
                                    .withValue("question_id", questionModel.id)
                                    .withValue("comp_id", questionModel.company_id)
                                    .withValue("question", questionModel.question)
                                    .withValue("answer1", questionModel.answer1)
                                    .withValue("answer2", questionModel.answer2)
                                    .withValue("answer3", questionModel.answer3)
                                    .withValue("answer4", questionModel.answer4)
                                    .withValue("answer5", questionModel.answer5)
                                    .withValue("status", questionModel.status)
                                    .build());
                        }
                        mContentResolver.applyBatch("in.sollevex.talkingcar.provider", batch);
                    }
                }
                // Status 1 is set only after every step has finished, and observers receive it
                // just before the finally block replaces it with 5.
                syncStatus.setValue(1);
            } catch (InterruptedException e) {
                // Interruption sets no status of its own, so observers go from whatever was last
                // set straight to 5.
                Log.d(TAG, "Interrupted");
                e.printStackTrace();
            } catch (ExecutionException e) {
                // Any network or server error from the three get() calls lands here, whether it
                // came from login, cars or feedback; rows written by earlier steps stay in place.
                Log.d(TAG, "Execution except");
                e.printStackTrace();
                syncStatus.setValue(400);
            } catch (RemoteException e) {
                Log.d(TAG, "Remote except");
                e.printStackTrace();
                // Database failures set no status code; only syncResult records them, for the sync
                // framework.
                syncResult.databaseError = true;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                syncResult.databaseError = true;
            }
        } finally {
            // Runs on success and after every caught or uncaught failure, so 5 is always the last
            // status a sync sends to observers.
            syncStatus.setValue(5);
        }
    }
}
