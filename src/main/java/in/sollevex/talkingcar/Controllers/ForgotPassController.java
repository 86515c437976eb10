/*
 * Screen for a password reset request: the click handler calls the view's forgotPassRequest, and
 * requestSent takes the outcome, shows a toast and, on success, returns to login.
 */
package in.sollevex.talkingcar.Controllers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.sollevex.talkingcar.MainActivity;
import in.sollevex.talkingcar.Views.ForgotPassViewMVC;
import in.sollevex.talkingcar.Views.ForgotPassViewMVCImpl;

public class ForgotPassController extends BaseFragment implements ForgotPassViewMVC.ForgotPassViewMVCListener {

    public final static String ARG_COMP_CONFIG = "COMPANY_CONFIG";
    private ForgotPassViewMVC mViewMVC;
    private AlertDialog dialog;
    public final static String TAG = "FPViewCont";
    private MainActivity mAct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mViewMVC = new ForgotPassViewMVCImpl(inflater, container);
        mAct = (MainActivity) getActivity();
        mViewMVC.setListener(this);

        return mViewMVC.getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void requestSent(boolean status) {
        // A dialog is dismissed only when one is held.
        if (dialog != null) {
            dialog.dismiss();
        }
        // On success the login screen replaces this one; on failure a toast is shown and this
        // screen stays for another try.
        if (status == true) {
            Toast.makeText(getActivity(), "Email with Password Sent", Toast.LENGTH_LONG).show();

            mAct.replaceFragment(LoginViewController.class, false, null);
        } else {

            Toast.makeText(getActivity(), "Request Failed", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onForgotClick() {
        mViewMVC.forgotPassRequest();
    }
}
