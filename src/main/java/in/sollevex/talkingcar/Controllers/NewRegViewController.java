/*
 * Fragment controller for the new-registration screen: it builds the view through
 * NewRegViewMVCImpl, registers itself as that view's listener, and reacts to two callbacks from
 * it. A register click is passed back to the view, which sends the request. The view later reports
 * the outcome through requestSent, which shows a toast and, on success only, swaps in the login
 * fragment through the host activity.
 */
package in.sollevex.talkingcar.Controllers;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.sollevex.talkingcar.MainActivity;
import in.sollevex.talkingcar.Views.NewRegViewMVC;
import in.sollevex.talkingcar.Views.NewRegViewMVCImpl;

public class NewRegViewController extends BaseFragment implements NewRegViewMVC.NewRegViewMVCListener {
    //----------------------------------------------------------------------------------------------
    //------- Constants --------------------------------------------------------------------------
    public static final String TAG = "FPViewCont";
    // ---------------------------------------------------------------------------------------------
    // ------ instance variables ------------------------------------------------------------------
    private NewRegViewMVC mViewMVC;
    private MainActivity mAct;
    private AlertDialog dialog;
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    //------- Arguments for fragment------------------------------------------------------------
    public static final String ARG_COMP_CONFIG = "COMPANY_CONFIG";
    //----------------------------------------------------------------------------------------------
    public NewRegViewController(){
        // required empty public constructor

    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mViewMVC = new NewRegViewMVCImpl(inflater, container);
        // The cast needs the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        mAct = (MainActivity) getActivity();
        // The listener is set before the root view is returned, so clicks made once the view is
        // shown reach this controller.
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
        if(dialog!=null) {
            dialog.dismiss();
        }
        if(status){
            Toast.makeText(getActivity(), "Successfully Registered", Toast.LENGTH_LONG).show();

            // Navigation goes through the activity captured in onCreateView; a failed request
            // leaves the user on this screen to try again.
            mAct.replaceFragment(LoginViewController.class,false,null);
        }
        else{
            Toast.makeText(getActivity(), "Request Failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNewRegClick() {
        Log.d(TAG, "Ravi: first log");
        mViewMVC.newRegRequest();
    }
}
