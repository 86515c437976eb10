/*
 * Runs one customer's drive: it loads the car's triggers, speaks manual triggers when their
 * buttons are tapped and auto triggers when car attribute readings meet their conditions, and
 * records each played trigger against the end user. Speech state gates the screen: while speech
 * plays, buttons are disabled and attribute updates unsubscribed, and both return when it
 * finishes. Ending takes two steps: tapping the type 3 trigger opens a confirm dialog, and the
 * positive click speaks it and sets driveEnded. The next speech-finished callback then leaves for
 * feedback or car selection.
 */
package in.sollevex.talkingcar.Controllers;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.sollevex.talkingcar.Background.WifiBroadcastReceiver;
import in.sollevex.talkingcar.Layouts.Trigger;
import in.sollevex.talkingcar.MainActivity;
import in.sollevex.talkingcar.Managers.CarAttributesManager;
import in.sollevex.talkingcar.Managers.CarsManager;
import in.sollevex.talkingcar.Managers.ConditionsManager;
import in.sollevex.talkingcar.Managers.EndUserManager;
import in.sollevex.talkingcar.Managers.SpeechManager;
import in.sollevex.talkingcar.Models.CarAttributes;
import in.sollevex.talkingcar.Models.CarModel;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;
import in.sollevex.talkingcar.Models.TriggersModel;
import in.sollevex.talkingcar.Views.DriveViewMVC;
import in.sollevex.talkingcar.Views.DriveViewMVCImpl;

import java.util.List;

public class DriveViewController extends BaseFragment implements DriveViewMVC.DriveViewMVCListener,
        CarsManager.CarsManagerListener, CarAttributesManager.CarAttributesListener, SpeechManager.SpeechStateListener, MainActivity.DialogClickListener, WifiBroadcastReceiver.WifiStateListener {

    /**
     * Bundle keys the caller must fill; onCreateView throws IllegalStateException if either is
     * missing.
     */
    public final static String ARG_COMP_CONFIG = "COMPANY_CONFIG";
    public final static String ARG_END_USER = "END_USER";
    WifiBroadcastReceiver netStateReceiver;
    CarsManager mCarsManager;
    EndUserManager endUserManager;
    DriveViewMVC mViewMVC;
    SpeechManager speaker;
    ConditionsManager conditionsManager;
    CarAttributesManager AttrManager;
    public static final String TAG = "DRIVEViewCont";
    private MainActivity mAct;
    /**
     * Starts false, so the first speech-available callback enables triggers and subscribes to car
     * attributes, and later available callbacks do not repeat that work while speech stays idle.
     */
    private boolean lastAvailableStatus;
    public static final String endDialogtext = "Are you Sure you want to End the drive?";
    public static final String newCustomerDialogText = "Are you Sure you want to start drive for a new Customer?";


    /**
     * Static so it outlives a single callback; it is set by the end-drive confirmation and reset
     * in onStart, and it tells the next speech-finished callback to leave this screen.
     */
    static boolean driveEnded;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mCarsManager = new CarsManager(AppController.mResolver, getMainThreadPoster(), getBackgroundThreadPoster());
        endUserManager = new EndUserManager(AppController.mResolver, getMainThreadPoster(), getBackgroundThreadPoster());
        mViewMVC = new DriveViewMVCImpl(inflater, container);
        Bundle args = getArguments();
        mAct = (MainActivity) getActivity();
        // The config must be set on the view before the attributes, conditions and speech managers
        // are built, because each reads its Bluetooth or trigger-time setting from it.
        if (args.containsKey(ARG_COMP_CONFIG)) {
            mViewMVC.setConfig((ConfigModel) args.getParcelable(ARG_COMP_CONFIG));
        } else {
            throw new IllegalStateException("No CONFIG FOUND");
        }
        Log.d(TAG, "ONCREATE");
        AttrManager = new CarAttributesManager(AppController.mResolver, getMainThreadPoster(), getBackgroundThreadPoster(), mViewMVC.getConfig().bluetooth);
        if (args.containsKey(ARG_END_USER)) {
            CustomerEndRideModel endUser = args.getParcelable(ARG_END_USER);
            mViewMVC.setEndUser(endUser);
        } else {

            throw new IllegalStateException("No END USER FOUND");

        }
        // The listener is registered before the fetch starts, so onCarsFetched reaches this
        // fragment.
        mCarsManager.registerListener(this);
        mCarsManager.fetchCarByCarId(mViewMVC.getEndUser().car_id, mViewMVC.getEndUser().company_id);
        conditionsManager = new ConditionsManager(mViewMVC.getConfig().bluetooth);
        speaker = new SpeechManager(getActivity(), getMainThreadPoster(), getBackgroundThreadPoster(), mViewMVC.getConfig().trigger_time);
        speaker.registerListener(this);


        mViewMVC.setListener(this);


        return mViewMVC.getRootView();
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Starting");
        driveEnded = false;
        // A new receiver is made on each start and registered on the application context for
        // network state changes; onStop unregisters it, so the two have to stay paired.
        netStateReceiver = new WifiBroadcastReceiver(getMainThreadPoster(), getBackgroundThreadPoster());
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().getApplicationContext().registerReceiver(netStateReceiver, intentFilter);
        // Dialog button clicks from the activity are routed here through this static callback
        // until onStop clears it.
        MainActivity.callback = this;
        netStateReceiver.registerListener(this);
        AttrManager.registerListener(this);


    }

    @Override
    public void onStop() {
        super.onStop();
        // Car attribute readings stop while the fragment is not started; they resume through
        // onWifiConnected or the next speech-available callback.
        AttrManager.stopConnection();
        AttrManager.unregisterListener(this);

        Log.d(TAG, "Stopping");
        netStateReceiver.unregisterListener(this);
        // Unregistering a receiver that is not registered throws, so the failure is only printed
        // and the rest of onStop still runs.
        try {
            getActivity().getApplicationContext().unregisterReceiver(netStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainActivity.callback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCarsManager.unregisterListener(this);
        speaker.unregisterListener(this);
        speaker.onStop();


    }

    @Override
    public void onNewCustomer() {
        // The dialog is matched back by its message text in onPositiveClick.
        AlertDialog dialog = mAct.makeDialog(newCustomerDialogText, "Yes", "No", true);
        dialog.show();
    }

    @Override
    public void onTriggerClick(int id) {
        TriggersModel maintrigger = null;
        // Looks up the tapped trigger by id among the manual triggers; an unknown id does nothing.
        for (TriggersModel t : mViewMVC.getManualTriggers()) {
            if (t.id == id) {
                maintrigger = t;
                break;
            }
        }
        if (maintrigger != null) {
            // Type 3 opens the end-drive confirmation instead of being spoken; every other type is
            // marked played, greyed out, recorded against the end user and spoken at once.
            if (maintrigger.trigger_type != 3) {
                mViewMVC.addToPlayedTriggers(maintrigger);
                // Grey out and disable the button of the trigger just played
                for (Trigger t : mViewMVC.getManualTriggerButtons()) {
                    if (t.isEnabled() && t.getTriggerId() == maintrigger.id) {
                        t.setAlpha(0.5f);
                        t.setEnabled(false);
                        break;
                    }
                }
                endUserManager.updateEndUser(mViewMVC.getEndUser(), maintrigger, false);
                speaker.speak(maintrigger);


                if (maintrigger.message_type == 1) {
                    Log.d(TAG, "Message is Audio file");
                } else {

                    Log.d(TAG, "Message is Text");

                }
            } else if (maintrigger.trigger_type == 3) {
                AlertDialog enddialog = mAct.makeDialog(endDialogtext, "Yes", "No", true);
                Log.d(TAG, "Making dialog");
                enddialog.setCanceledOnTouchOutside(true);
                enddialog.show();

            }
        }
    }

    @Override
    public void onCarsFetched(List<CarModel> cars) {
        // Only the first car in the list is bound; its auto triggers are then handed to the
        // conditions manager so later attribute readings can match them.
        mViewMVC.BindTriggers(cars.get(0));
        mViewMVC.enableUnplayedTriggers();
        conditionsManager.addAutoTriggers(mViewMVC.getAutoTriggers());
    }


    @Override
    public void onChange(CarAttributes attr) {
        // Each reading is checked against the auto triggers; a match is shown as a toast of its
        // two type values, recorded and spoken, and no match does nothing.
        TriggersModel t = conditionsManager.CheckConditions(attr);
        if (t != null) {
            Toast.makeText(getActivity(), t.trigger_type + " " + t.auto_trigger_type, Toast.LENGTH_LONG).show();
            endUserManager.updateEndUser(mViewMVC.getEndUser(), t, false);
            Log.d(TAG, "Playing trigger: " + t.auto_trigger_type);
            speaker.speak(t);
        }
    }


    @Override
    public void onConnectionStatusChange(boolean status) {
        mViewMVC.displayOBDMessage(status);

    }

    @Override
    public void onStateChange(boolean available, int lastPlayedTrigger, int lastPlayedAutoTrigger) {
        // Speech has just finished: unplayed triggers are re-enabled and attribute updates and the
        // connection resume, once per change from busy to available.
        if (available && lastAvailableStatus == false) {
            Log.d(TAG, "Coming to State Change after Voice complete " + driveEnded);
            mViewMVC.enableUnplayedTriggers();
            AttrManager.registerListener(this);
            AttrManager.initiate();
            lastAvailableStatus = true;

            // After an end-drive confirmation the screen leaves only here, once the end trigger
            // has been spoken; a feedback value of 1 leads to the feedback screen, and anything
            // else, including a missing feedback configuration, leads back to car selection.
            if (driveEnded == true) {
                ConfigModel config = mViewMVC.getConfig();
                if (config.feedback_configuration == null ||
                        config.feedback_configuration.feedback != 1) {
                    Bundle args = new Bundle(1);
                    args.putParcelable(ARG_COMP_CONFIG, config);
                    mAct.replaceFragment(CarSelectorViewController.class, false, args);

                } else {
                    Bundle args = new Bundle();
                    args.putParcelable(FeedbackViewController.ARG_COMP_CONFIG, config);
                    args.putParcelable(FeedbackViewController.ARG_END_USER, mViewMVC.getEndUser());
                    mAct.replaceFragment(FeedbackViewController.class, false, args);

                }

            }

        } else if (available == false) {

            // Speech has started: unless the last manual trigger type was 2 or 3, the last auto
            // trigger type is added to the conditions manager's played types; buttons stay
            // disabled and attribute updates stop until speech is available again.
            if (lastPlayedTrigger != 2 && lastPlayedTrigger != 3) {
                Log.d(TAG, "Adding to Played Triggers");
                conditionsManager.playedTriggerTypes.add(lastPlayedAutoTrigger);
            }
            mViewMVC.disableTriggers();
            AttrManager.unregisterListener(this);
            lastAvailableStatus = false;

        }
    }

    public ConditionsManager getConditionsManager() {
        return conditionsManager;
    }


    @Override
    public void onPositiveClick(AlertDialog dialog) {
        Log.d(TAG, "Getting positive click");


        // Dialogs are told apart by their message text, so these cases match only when the text
        // given to makeDialog equals these constants exactly.
        switch ((String) ((TextView) dialog.findViewById(android.R.id.message)).getText()) {
            case newCustomerDialogText:
                ConfigModel config = mViewMVC.getConfig();
                Bundle args = new Bundle(1);
                args.putParcelable(ARG_COMP_CONFIG, config);
                mAct.replaceFragment(CarSelectorViewController.class, false, args);
                break;
            case endDialogtext:
                // The confirmed trigger is the first manual trigger of type 3; if none exists
                // nothing is spoken and driveEnded stays false, so the screen does not leave.
                TriggersModel maintrigger = null;
                for (TriggersModel t : mViewMVC.getManualTriggers()) {
                    if (t.trigger_type == 3) {
                        maintrigger = t;
                        break;
                    }
                }
                if (maintrigger != null) {
                    Log.d(TAG, "Setting Drive Ended");
                    // Set before speaking, so the speech-finished callback in onStateChange sees
                    // it and navigates away.
                    driveEnded = true;
                    mViewMVC.addToPlayedTriggers(maintrigger);

                    endUserManager.updateEndUser(mViewMVC.getEndUser(), maintrigger, false);
                    speaker.speak(maintrigger);

                    if (maintrigger.message_type == 1) {
                        Log.d(TAG, "Message is Audio file");
                    } else {
                        Log.d(TAG, "Message is Text");

                    }
                }
                break;
        }

    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {


    }

    @Override
    public void onNeutralClick(AlertDialog dialog) {


    }

    @Override
    public void onWifiConnected(String ssid) {
        Log.d(TAG, "Getting into wifi connected");
        // The attribute connection starts only for an SSID containing obd in one of these three
        // casings; other networks are just logged.
        if (ssid.contains("obd") || ssid.contains("OBD") || ssid.contains("Obd")) {

            AttrManager.startConnection();
        } else {
            Log.d(TAG, "DifferentWifi");
        }

    }

    @Override
    public void onWifiDisconnected() {
    }
}
