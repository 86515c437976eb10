/*
 * Hosts the app's screens as fragments in one container and swaps them through replaceFragment,
 * starting on the login screen on a fresh launch. Menu items route either to the change-password
 * screen, which is pushed on the back stack, or back to login, which is not. Progress and alert
 * dialogs live in static fields that the two factory methods share, so building either kind
 * dismisses the other. Button presses on alert dialogs come back to this activity and are passed
 * on to the static callback, which callers set before the user can press a button.
 */
package in.sollevex.talkingcar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import in.sollevex.talkingcar.Controllers.BaseFragment;
import in.sollevex.talkingcar.Controllers.ChangePassViewController;
import in.sollevex.talkingcar.Controllers.LoginViewController;
import in.sollevex.talkingcar.Views.CarSelectorViewMVCImpl;
import in.sollevex.talkingcar.Views.RootViewMvcImpl;

public class MainActivity extends AppCompatActivity implements BaseFragment.AbstractFragmentCallback, DialogInterface.OnClickListener {
    RootViewMvcImpl mViewMVC;
    /**
     * These static fields are shared across instances, and makeProgressDialog and makeDialog each
     * dismiss and replace them.
     */
    public static ProgressDialog progressDialog;
    /**
     * Receives presses from dialogs built by makeDialog; while it is null, onClick ignores every
     * press.
     */
    public static DialogClickListener callback;
    public static AlertDialog alert;
    private static final String TAG = "CHETS_MA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewMVC = new RootViewMvcImpl(this, null);
        setContentView(mViewMVC.getRootView());
        setStatusBarTranslucent(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The bundle is null only on first creation; after recreation the fragment manager
        // restores the current screen, so login is not forced over it.
        if (savedInstanceState == null) {
            replaceFragment(LoginViewController.class, false, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle b;
        switch (item.getItemId()) {
            // Change password goes on the back stack so Back returns to the previous screen, and
            // it receives the company config held in a static field.
            case R.id.changePass: {
                b = new Bundle(1);
                b.putParcelable("COMPANY_CONFIG", CarSelectorViewMVCImpl.mConfig);
                replaceFragment(ChangePassViewController.class, true, b);
                break;
            }
            // Logout replaces the screen without using the back stack, so Back cannot return to
            // the logged-in screens; login receives the integer flag 1.
            case R.id.logOut: {
                b = new Bundle(1);
                b.putInt("COMPANY_LOGIN_STATUS", 1);
                replaceFragment(LoginViewController.class, false, b);
                break;
            }
            default:
                Log.d(TAG, "No such Option");
                break;
        }
        // Returns true for every item, unknown ones included, so the event is always consumed
        // here.
        return true;
    }

    /**
     * Both shared dialogs are dismissed first, so at most one dialog built here is open; the new
     * one is returned unshown and the caller must show it.
     */
    public ProgressDialog makeProgressDialog(String msg, boolean isCancelable) {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(alert != null) {
            alert.dismiss();
            alert = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);

        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(isCancelable);
        // Touching outside never dismisses it; when isCancelable is true, only Back can cancel it.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public AlertDialog makeDialog(String msg, String posButtonTxt, String negButtonTxt, boolean isCancelable) {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(alert != null) {
            alert.dismiss();
            alert = null;
        }
        // Both buttons report to this activity's onClick; no neutral button is set, so the neutral
        // branch there is reached only by other dialogs that use this listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(posButtonTxt, this)
                .setNegativeButton(negButtonTxt, this)
                .setCancelable(isCancelable);
        alert = builder.create();
        return alert;
    }

    /**
     * Replaces the specified fragment in the calling activity.
     *
     * @param classType      The class type of the {@link Fragment} to create.
     * @param addToBackStack A boolean value indicating if the fragment
     *                       transaction should be added to the back stack.
     * @param args           Arguments for the new fragment, or null.
     */
    @Override
    public void replaceFragment(Class<? extends Fragment> classType, boolean addToBackStack, Bundle args) {
        // Create the transaction
        FragmentManager fragmentManger = getFragmentManager();
        FragmentTransaction ft = fragmentManger.beginTransaction();
        // Create an instance of the new fragment
        Fragment newFragment;
        try {
            // Requires a public no-argument constructor; on failure the stack trace is printed and
            // nothing is committed, so the current screen stays.
            newFragment = classType.newInstance();
            if (args != null) {
                newFragment.setArguments(args);
            }
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }

        // Add the new fragment into the back stack if needed
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // The new fragment is tagged with its simple class name, so it can be found later by that
        // tag.
        Log.d(TAG, "Replacing Fragment");
        // Replace any existing fragments
        ft.replace(R.id.frame_contents, newFragment, classType.getSimpleName());
        // Commit the transaction
        ft.commit();
    }

    /**
     * Lets the content draw behind the status bar.
     */
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        if (makeTranslucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast assumes every dialog routed here is an AlertDialog. Positive and neutral
        // presses call dismiss after the callback, while the negative branch leaves dismissal to
        // the dialog itself.
        if (callback != null) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE: {
                    callback.onPositiveClick((AlertDialog) dialog);
                    Log.d(TAG, "Pos");
                    dialog.dismiss();
                    break;
                }
                case AlertDialog.BUTTON_NEGATIVE: {
                    Log.d(TAG, "Neg");
                    callback.onNegativeClick((AlertDialog) dialog);
                    break;
                }
                case AlertDialog.BUTTON_NEUTRAL: {
                    callback.onNeutralClick((AlertDialog) dialog);
                    dialog.dismiss();
                    break;
                }
            }
        }
    }

    public interface DialogClickListener {
        void onPositiveClick(AlertDialog alert);

        void onNegativeClick(AlertDialog alert);

        void onNeutralClick(AlertDialog alert);
    }
}
