/*
 * Application subclass that builds shared objects into static fields at process start: the content
 * resolver, a Volley request queue, a SyncObservable and the sync account. It then initializes
 * Stetho and Controller. Other classes read these static fields directly, so they hold values only
 * after onCreate has run. It also owns one main-thread poster and one background-thread poster,
 * handed out through getters.
 */
package in.sollevex.talkingcar.Controllers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.stetho.Stetho;

import in.sollevex.talkingcar.Background.SyncObservable;
import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

/**
 * A @{@link Application} for initializing the libraries used in the application
 */
public class AppController extends Application {
    public static final String ACTION_SYNC_COMPLETE = "in.sollevex.talkingcar.synced";
    public static final String ACTION_SYNC_FAILED = "in.sollevex.talkingcar.notsynced";
    private static final String TAG = "CHETS_APP";
    private static final String ACCOUNT = "NewAccount";
    public static ContentResolver mResolver;
    public static RequestQueue queue;
    public static SyncObservable syncStatus;
    public static String useremail = "user@mail.example";
    public static String userpass = "PLACEHOLDER_PASSWORD";
    public static Account mAccount = null;
    private final MainThreadPoster mMainThreadPoster = new MainThreadPoster();
    private final BackgroundThreadPoster mBackgroundThreadPoster = new BackgroundThreadPoster();

    @Override
    public void onCreate() {
        super.onCreate();
        mResolver = this.getContentResolver();
        queue = Volley.newRequestQueue(getApplicationContext());
        syncStatus = new SyncObservable(0);
        mAccount = CreateSyncAccount(getApplicationContext());
        Stetho.initializeWithDefaults(this);
        // Called last, after every static field above has been set.
        Controller.init(this);
    }

    /**
     * Builds the fixed sync account. addAccountExplicitly returns false when the account is not
     * added, for example because it already exists. In that case syncability is left unchanged,
     * but an equal Account object is still returned.
     */
    public static Account CreateSyncAccount(Context context) {
        // Create the account type and default account
        Account newAccount = new Account(ACCOUNT, "in.sollevex.talkingcar.account");

        // Get an instance of the Android account manager
        AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
        /*
         * Add the account and account type, no password or user data.
         * Only a newly added account is marked syncable for the provider.
         */
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            ContentResolver.setIsSyncable(newAccount, "in.sollevex.talkingcar.provider", 1);


        }
        Log.d(TAG, "Creating Account");
        return newAccount;
    }

    public MainThreadPoster getMainThreadPoster() {
        return mMainThreadPoster;
    }

    public BackgroundThreadPoster getBackgroundThreadPoster() {
        return mBackgroundThreadPoster;
    }
}
