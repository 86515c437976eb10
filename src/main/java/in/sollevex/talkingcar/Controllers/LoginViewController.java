/*
 * Signs a company in and moves to car selection once its assets are downloaded. A login click
 * stores the credentials and requests an expedited manual sync; the sync status observer then
 * starts file downloads on status 1 or reports bad credentials on status 400. When all downloads
 * complete, company details are fetched again, and car selection opens only if the company has
 * download_status 1. On creation the same fetch runs at once, so a fully stored company skips
 * login, unless the screen opens after a logout, which deletes the provider's data instead.
 */
package in.sollevex.talkingcar.Controllers;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.sollevex.talkingcar.Background.ChetsSyncAdapter;
import in.sollevex.talkingcar.Background.SyncObservable;
import in.sollevex.talkingcar.MainActivity;
import in.sollevex.talkingcar.Managers.CarsManager;
import in.sollevex.talkingcar.Managers.DownloadsManager;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.DownloadsModel;
import in.sollevex.talkingcar.Views.LoginViewMVC;
import in.sollevex.talkingcar.Views.LoginViewMVCImpl;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LoginViewController extends BaseFragment implements LoginViewMVC.LoginViewMVCListener, Observer, CarsManager.CompanyListener, DownloadsManager.DownloadsManagerListener {

    /**
     * Argument key; an int value of 1 marks that the screen was opened after a logout.
     */
    public final static String ARG_LOGGED_OUT = "COMPANY_LOGIN_STATUS";
    LoginViewMVC mViewMVC;
    CarsManager mLoginManager;
    ProgressDialog mDialog;
    DownloadsManager mFileSyncer;
    private MainActivity mAct;
    AlertDialog alertBox;
    public final static String TAG = "LoginViewCont";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mLoginManager = new CarsManager(inflater.getContext().getContentResolver(), getMainThreadPoster(), getBackgroundThreadPoster());
        mFileSyncer = new DownloadsManager(inflater.getContext(), inflater.getContext().getContentResolver(), getMainThreadPoster(), getBackgroundThreadPoster());
        mAct = (MainActivity) getActivity();
        Bundle args = getArguments();
        // After a logout, wipe the locally stored company data
        if (args != null && args.containsKey(ARG_LOGGED_OUT) &&
                args.getInt(ARG_LOGGED_OUT) == 1) {


            ContentResolver mResolver = inflater.getContext().getContentResolver();
            Uri uri = Uri.parse("content://in.sollevex.talkingcar.provider");
            mResolver.delete(uri, null, null);

        } else {
            mLoginManager.fetchCompanyDetails();
        }
        mViewMVC = new LoginViewMVCImpl(inflater, container);
        mViewMVC.setListener(this);
        Log.d(TAG, "Creating Login View");
        return mViewMVC.getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The progress dialog is made here but not shown; update attaches it to each download, and
        // it is dismissed on a failed sign-in or when the company is fetched.
        mDialog = mAct.makeProgressDialog("Downloading Assets", false);
        // Observers and listeners added here are removed in onStop, so sync and download results
        // reach only a started fragment.
        AppController.syncStatus.addObserver(this);
        mLoginManager.registerListener(this);
        mFileSyncer.registerListener(this);


    }

    @Override
    public void onStop() {
        super.onStop();
        AppController.syncStatus.deleteObserver(this);
        mLoginManager.unregisterListener(this);
        mFileSyncer.unregisterListener(this);


    }

    @Override
    public void onLoginClick() {
        // The credentials are kept in AppController statics and also passed in the sync extras.
        AppController.useremail = mViewMVC.getEmailText();
        AppController.userpass = mViewMVC.getPassText();
        Log.d(TAG, AppController.useremail);

        Bundle b = new Bundle();
        b.putString("useremail", AppController.useremail);
        b.putString("userpass", AppController.userpass);

        // The manual and expedited flags ask the sync framework to run this sync now rather than
        // on its schedule.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        alertBox = mAct.makeDialog("Signing in", null, null, false);
        alertBox.show();
        ContentResolver.requestSync(AppController.mAccount, "in.sollevex.talkingcar.provider", b);
    }

    @Override
    public void onForgotPassClick() {

        mAct.replaceFragment(ForgotPassController.class, true, null);
    }

    @Override
    public void onNewRegClick() {

        mAct.replaceFragment(NewRegViewController.class, true, null);
    }


    @Override
    public void onValuesChange(boolean b) {
        Log.d(TAG, "Value changed to " + b);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Exact class comparison, so only a SyncObservable itself, not a subclass, is handled.
        if (observable.getClass() == SyncObservable.class) {
            int Stat = ((SyncObservable) observable).getValue();
            Log.d(TAG, "Sync Status: " + Stat);
            if (Stat == 1) {

                Log.d(TAG, "Size of Downloads: " + ChetsSyncAdapter.downloads.size());
                // Each download gets the progress dialog before the batch is handed to the
                // downloads manager; completion comes back through onAllDownloadsCompleted.
                for (DownloadsModel download : ChetsSyncAdapter.downloads)
                    download.dialog = mDialog;
                mFileSyncer.downloadFilesFromModelList(ChetsSyncAdapter.downloads);
            } else if (Stat == 400) {


                alertBox.dismiss();
                mDialog.dismiss();
                // The toast is posted to the UI thread because update runs on whichever thread
                // notified the observable.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity(), "Username or Password is wrong", Toast.LENGTH_LONG).show();
                    }
                });
            }


        }
    }

    @Override
    public void onCompanyFetched(ConfigModel company) {

        if (company != null) {
            // A company with any other download status stays on this screen.
            if (company.download_status == 1) {

                Bundle args = new Bundle(2);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                args.putParcelable("COMPANY_CONFIG", company);
                mAct.replaceFragment(CarSelectorViewController.class, false,
                        args);
            }
        }
    }

    @Override
    public void onAllDownloadsCompleted(List<DownloadsModel> DownloadIndex) {
        Log.d(TAG, "CALLED ALL DOWNLOADED");

        // Re-reads the company so onCompanyFetched can open car selection once download_status is
        // 1.
        mLoginManager.fetchCompanyDetails();

    }
}
