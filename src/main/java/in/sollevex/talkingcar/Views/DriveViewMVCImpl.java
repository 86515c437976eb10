/*
 * Renders the drive screen for one car and customer, splits the car's triggers into manual buttons
 * and automatic triggers, and keeps each button's enabled state in step with what has been played.
 * setConfig and setEndUser must be called before BindTriggers, which reads both without a null
 * check. BindTriggers rebuilds the trigger lists, and addToPlayedTriggers, disableTriggers and
 * enableUnplayedTriggers change only the buttons it created. The four trigger lists are static, so
 * every instance shares them and each bind replaces them. Taps on the new-customer button and on
 * trigger buttons reach the listener through onClick.
 */
package in.sollevex.talkingcar.Views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.sollevex.talkingcar.Layouts.Trigger;
import in.sollevex.talkingcar.Models.CarModel;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;
import in.sollevex.talkingcar.Models.TriggersModel;
import in.sollevex.talkingcar.R;

import java.util.ArrayList;
import java.util.List;

public class DriveViewMVCImpl implements DriveViewMVC, View.OnClickListener, DialogInterface.OnClickListener {

    public static final String TAG = "DVImpl";
    private DriveViewMVCListener mListener;
    private View mRootView;
    private Context mContext;
    private LinearLayout obdMessage;
    private LinearLayout triggerLayout;
    private TextView welcome;
    private ImageView carIcon;
    private Button newCustomer;
    private TextView enjoyDrive;
    private ImageView compLogo;
    private TextView carName;

    private int containerWidth;
    private int containerHeight;

    private ConfigModel mConfig;
    private CustomerEndRideModel mEndUser;
    /**
     * These lists are static, so a new instance sees the lists from the last bind until it binds
     * itself. The getters return null if no bind has happened yet in the process.
     */
    private static List<TriggersModel> manualTriggers;
    private static List<TriggersModel> autoTriggers;
    private static List<Trigger> manualTriggerButtons;
    private static List<TriggersModel> playedTriggers;

    public DriveViewMVCImpl(LayoutInflater inflater, ViewGroup parent){
        mRootView = inflater.inflate(R.layout.drive_form, parent, false);
        triggerLayout = mRootView.findViewById(R.id.triggers);
        mContext = inflater.getContext();
        obdMessage = mRootView.findViewById(R.id.obdStatus);
        welcome = mRootView.findViewById(R.id.welcome);
        carIcon = mRootView.findViewById(R.id.carIcon);
        carName = mRootView.findViewById(R.id.carName);
        enjoyDrive = mRootView.findViewById(R.id.enjoyDrive);
        compLogo = mRootView.findViewById(R.id.compLogo);
        newCustomer = mRootView.findViewById(R.id.newCustomer);

        // Taken once at construction, so it is 0 if the parent has not been laid out; the car
        // image and logo sizes are derived from it.
        containerWidth = parent.getWidth();

    }

    @Override
    public void BindTriggers(CarModel car) {
        Log.d(TAG, "BINDING Triggers");
        // Removes the trigger buttons from an earlier bind and keeps other children. A child that
        // is not a Trigger makes the cast throw and is left in place. After a removal, i is
        // stepped back so the child that shifted into slot i is checked too.
        for(int i=0; i<triggerLayout.getChildCount(); i++) {
            try {
                Trigger childAt = (Trigger) triggerLayout.getChildAt(i);
                triggerLayout.removeViewAt(i);
                Log.d(TAG, "Removing a trigger");
                i--;
            } catch (Exception e) {
                Log.d(TAG, "Not a trigger");
            }
        }

        mRootView.setBackgroundColor(Color.parseColor(mConfig.background_color));

        // Reads mEndUser directly, so setEndUser must have been called first.
        welcome.setText("Hi "+ mEndUser.title + " "+ mEndUser.last_name+"!");
        welcome.setTextColor(Color.parseColor(mConfig.text_color));
        carName.setText(car.name);
        carName.setTextColor(Color.parseColor(mConfig.text_color));
        enjoyDrive.setTextColor(Color.parseColor(mConfig.text_color));
        // car.image is sized the same way as the logo: half width, aspect kept. An image that
        // cannot be decoded gives a null bitmap and is not shown.
        Bitmap bmp = BitmapFactory.decodeFile(car.image);
        double aspect;
        if (bmp != null) {
            aspect = (double)bmp.getWidth()/(double)bmp.getHeight();
            carIcon.getLayoutParams().width = containerWidth/2;
            carIcon.getLayoutParams().height = (int)(containerWidth/(2*aspect));
            carIcon.setImageBitmap(bmp);
        }

        Bitmap bmp2 = BitmapFactory.decodeFile(mConfig.home_icon);
        if (bmp2 != null) {
            aspect = (double)bmp2.getWidth()/(double)bmp2.getHeight();
            compLogo.getLayoutParams().width = containerWidth/2;
            compLogo.getLayoutParams().height = (int)(containerWidth/(2*aspect));
            compLogo.setImageBitmap(bmp2);
        }

        newCustomer.setTextColor(Color.parseColor(mConfig.button_text_color));
        newCustomer.setBackgroundColor(Color.parseColor(mConfig.button_background_color));


        // setCompoundDrawableTintList exists only from API 23, so older devices keep the default
        // drawable tint. Every listed state gets the button text color.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newCustomer.setCompoundDrawableTintList(new ColorStateList(
                    new int[][]{{android.R.attr.state_enabled},{ -android.R.attr.state_enabled}, { android.R.attr.state_pressed}},
                    new int[]{Color.parseColor(mConfig.button_text_color), Color.parseColor(mConfig.button_text_color),Color.parseColor(mConfig.button_text_color)}));
        }

        newCustomer.setOnClickListener(this);

        List<TriggersModel> triggers = new ArrayList<>();
        // The copy holds the same TriggersModel objects as car.trigger, so the greeting written
        // below changes the car's own models.
        triggers.addAll(car.trigger);
        TriggersModel defaultManual = null;

        // The lists are created fresh on each bind, so the played state from an earlier bind is
        // dropped.
        autoTriggers = new ArrayList<>();
        manualTriggers = new ArrayList<>();
        playedTriggers = new ArrayList<>();
        manualTriggerButtons = new ArrayList<>();


        for(TriggersModel trigger : triggers){
            // Type 2 becomes a button, in list order. Type 3 gets no button yet; it is remembered
            // as the default and added to manualTriggers, and if there are several, only the last
            // one gets a button. Any other type is treated as automatic.
            if(trigger.trigger_type == 2) {
                Trigger triggerButton = new Trigger(mContext);
                triggerButton.setTriggerId(trigger.id);
                triggerButton.setText(trigger.display_name);
                if(mConfig != null) {
                    triggerButton.setTextColor(Color.parseColor(mConfig.button_text_color));
                    triggerButton.setBackgroundColor(Color.parseColor(mConfig.button_background_color));
                }
                triggerLayout.addView(triggerButton);
                triggerButton.setOnClickListener(this);
                manualTriggers.add(trigger);
                manualTriggerButtons.add(triggerButton);
            }
            else
                if(trigger.trigger_type == 3) {
                    defaultManual = trigger;
                    manualTriggers.add(trigger);
                }
                else {
                    // If the speech is a welcome message prepend a greeting with the customer's name
                    if(trigger.auto_trigger_type == 1
                            && trigger.message_type != 1) {
                        trigger.message = "Welcome " + mEndUser.title + " " + mEndUser.last_name + ", " + trigger.message;
                    }
                    autoTriggers.add(trigger);
                }
        }

        // The default manual trigger's button is added after all type-2 buttons, so it always sits
        // last. It goes into manualTriggerButtons here, but it was already put into manualTriggers
        // in the loop.
        if(defaultManual != null) {
            Trigger triggerButton = new Trigger(mContext);
            triggerButton.setTriggerId(defaultManual.id);
            triggerButton.setText(defaultManual.display_name);
            if(mConfig != null) {
                triggerButton.setTextColor(Color.parseColor(mConfig.button_text_color));
                triggerButton.setBackgroundColor(Color.parseColor(mConfig.button_background_color));
            }
            triggerLayout.addView(triggerButton);
            triggerButton.setOnClickListener(this);
            manualTriggerButtons.add(triggerButton);
        }

    }

    @Override
    public void displayOBDMessage(boolean status) {
        // INVISIBLE hides the OBD message but keeps its space, so the layout does not shift when
        // the status changes.
        if(status)
            obdMessage.setVisibility(View.INVISIBLE);
        else
            obdMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setConfig(ConfigModel config) {
        mConfig = config;
    }

    @Override
    public ConfigModel getConfig() {
        return mConfig;
    }

    @Override
    public List<TriggersModel> getManualTriggers() {
        return manualTriggers;
    }

    @Override
    public List<TriggersModel> getAutoTriggers() {
        return autoTriggers;
    }

    @Override
    public List<Trigger> getManualTriggerButtons() {
        return manualTriggerButtons;
    }

    @Override
    public void addToPlayedTriggers(TriggersModel trigger) {
        playedTriggers.add(trigger);
        if(manualTriggers.contains(trigger)) {
            for(Trigger t: manualTriggerButtons) {
                if(t.isEnabled() && t.getTriggerId() == trigger.id) {
                    t.setAlpha(0.5f);
                    t.setEnabled(false);
                    break;
                }
            }
        }
    }

    @Override
    public void enableUnplayedTriggers() {
        Log.d(TAG, "Enable Testing "+ manualTriggerButtons.size() +" triggers");

        // Each button ends disabled if any played trigger has its id, and enabled otherwise. The
        // inner loop enables the button on each non-matching entry but stops right after disabling
        // on a match. For example, with played ids [5, 7], a button with id 7 ends disabled while
        // one with id 9 ends enabled.
        for(Trigger tButton : manualTriggerButtons) {

            if(playedTriggers.size() > 0) {
                for(TriggersModel trigger : playedTriggers) {
                    if (trigger.id == tButton.getTriggerId()) {
                        Log.d(TAG, "keeping this one disabled " + trigger.id);
                        tButton.setAlpha(0.5f);
                        tButton.setEnabled(false);
                        break;
                    }
                    else {
                        Log.d(TAG, "Resseructing "+trigger.id);
                        tButton.setAlpha(1f);
                        tButton.setEnabled(true);
                    }

                }
            }
            else {
                tButton.setAlpha(1f);
                tButton.setEnabled(true);
            }
        }
    }

    @Override
    public void disableTriggers() {
        Log.d(TAG, "disabling " + manualTriggerButtons.size());
        for(Trigger t : manualTriggerButtons ) {
            if(t.isEnabled()){
                Log.d(TAG, "disabling "+t.getTriggerId() + t.getId());
                t.setAlpha(0.5f);
                t.setEnabled(false);
            }
        }
    }

    @Override
    public void setListener(DriveViewMVCListener listener) {
        mListener = listener;
    }


    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public Bundle getViewState() {
        return null;
    }


    @Override
    public CustomerEndRideModel getEndUser() {
        return mEndUser;
    }

    @Override
    public void setEndUser(CustomerEndRideModel endUser) {
        mEndUser = endUser;
    }

    @Override
    public void onClick(View view) {

        // Only newCustomer and the Trigger buttons made in BindTriggers register this listener, so
        // any other id is cast to Trigger.
        switch (view.getId()) {
            case R.id.newCustomer:
                mListener.onNewCustomer();
                break;
            default:
                mListener.onTriggerClick(((Trigger) view).getTriggerId());
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Log.d(TAG, "POSS");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Log.d(TAG, "NEGG");
                break;
        }
    }
}
