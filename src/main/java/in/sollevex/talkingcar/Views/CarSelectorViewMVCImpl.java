/*
 * Builds the rider registration screen from the mvc_enduser_reg layout and keeps its widgets,
 * selected ids and entered text. The constructor wires three listeners: the salutation radio group
 * updates endUserSalutationVal, the spinner copies the chosen CarModel's id into carId, and the
 * next button calls the listener's onStartRide. setConfig must run before getEndUser, because
 * getCompId reads company_id from the static mConfig; setConfig also sizes the company icon and
 * recolors the text fields, radio buttons and button from the config's color strings. getEndUser
 * reads the fields into a CustomerEndRideModel, or shows an error and returns null when the last
 * name is empty. The TCP socket status shows or hides the OBD warning, and onOBDConnected enables
 * the next button.
 */
package in.sollevex.talkingcar.Views;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import in.sollevex.talkingcar.Background.TcpClient;
import in.sollevex.talkingcar.Models.CarModel;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;
import in.sollevex.talkingcar.R;
import in.sollevex.talkingcar.Utilities.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CarSelectorViewMVCImpl implements CarSelectorViewMVC, TcpClient.OBDListener {
    private static final String TAG = "CSVImpl";
    private View mRootView;
    /**
     * carId follows the spinner selection; compId and userId are filled from the config in
     * setConfig.
     */
    private int carId,compId,userId;
    private CarSelectorMVCListener mListener;
    private ArrayAdapter<CarModel> carsAdapter;
    /**
     * Width of the parent container, captured once in the constructor and used by setConfig to
     * size the company icon.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Static, so every instance shares the config from the latest setConfig call; getConfig and
     * getCompId read it from here.
     */
    public static ConfigModel mConfig;
    /**
     * Seeded with the first radio button's text and kept in step by the check listener; getEndUser
     * uses this value rather than calling getEndUserSalutation.
     */
    private String endUserSalutationVal;
    private String endUserFirstNameVal;
    private String endUserLastNameVal;
    private String endUserEmailVal;
    private String endUserPhoneVal;
    private ImageView companyIcon;
    private Spinner carSelector;
    private TextView endUserTitleText;
    private TextInputEditText endUserFirstName, endUserLastName, endUserEmail, endUserPhone;
    private TextInputLayout endUserFNameLayout, endUserLNameLayout, endUserEmailLayout, endUserPhoneLayout;
    private RadioGroup endUserSalutation;
    private Button nextButton;
    private RadioButton checkedRadioButton;
    /**
     * Warning strip that stays visible while the TCP socket reports it is down.
     */
    private LinearLayout obdMessage;


    public CarSelectorViewMVCImpl(LayoutInflater inflater, ViewGroup container){
        mRootView = inflater.inflate(R.layout.mvc_enduser_reg, container,false);
        obdMessage = mRootView.findViewById(R.id.obdStatus);
        companyIcon = mRootView.findViewById(R.id.companyIcon);
        carSelector = mRootView.findViewById(R.id.carModelSelector);
        endUserTitleText = mRootView.findViewById(R.id.titleText);
        endUserFirstName = mRootView.findViewById(R.id.endUserFirstName);
        endUserLastName = mRootView.findViewById(R.id.endUserLastName);
        endUserEmail = mRootView.findViewById(R.id.endUserEmail);
        endUserPhone = mRootView.findViewById(R.id.endUserPhone);
        endUserFNameLayout = mRootView.findViewById(R.id.endUserFirstNameLay);
        endUserLNameLayout = mRootView.findViewById(R.id.endUserLastNameLay);
        endUserEmailLayout = mRootView.findViewById(R.id.endUserEmailLay);
        endUserPhoneLayout = mRootView.findViewById(R.id.endUserPhoneLay);
        endUserSalutation = mRootView.findViewById(R.id.endUserSalutation);
        nextButton = mRootView.findViewById(R.id.start_ride);
        // The adapter starts empty; spinner_item renders the closed spinner and the platform
        // dropdown item renders the open list, and BindCars fills it.
        carsAdapter = new ArrayAdapter<>(inflater.getContext(),R.layout.spinner_item);
        carsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carSelector.setAdapter(carsAdapter);
        // The cast requires the group's first child to be a RadioButton; its text is the
        // salutation used until the user checks another.
        endUserSalutationVal = ((RadioButton)endUserSalutation.getChildAt(0)).getText().toString();
        endUserSalutation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // The listener receives the view id of the newly checked button, so it is looked
                // up from the root view to read its text.
                endUserSalutationVal = ((RadioButton)mRootView.findViewById(i)).getText().toString();
            }
        });

        carSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    // Any exception from reading the chosen CarModel is printed and carId keeps
                    // its previous value.
                    setCarId(carsAdapter.getItem(i).id);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must have been given through setListener before the button is
                // clicked.
                mListener.onStartRide();
            }
        });


        // The width is read here only; a later change in the container's size does not change how
        // the icon is sized.
        containerWidth = container.getWidth();
    }

    public String getEndUserSalutation() {
        // Requires a checked button, since the checked id is looked up in the root view and its
        // text read directly.
        return ((RadioButton)mRootView.findViewById(endUserSalutation.getCheckedRadioButtonId())).getText().toString();
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCarId() {
        return carId;
    }

    public int getCompId() {
        // Refreshes compId from mConfig on each call, so whatever setCompId stored is replaced and
        // setConfig must have run first.
        return compId = mConfig.company_id;
    }

    public int getUserId() {
        return userId;
    }

    public String getEndUserFirstNameVal() {
        // Each of these getters re-reads the live text of its field and caches it in the matching
        // string field.
        return endUserFirstNameVal = endUserFirstName.getText().toString();
    }

    public String getEndUserLastNameVal() {
        return endUserLastNameVal = endUserLastName.getText().toString();
    }

    public String getEndUserEmailVal() {
        return endUserEmailVal = endUserEmail.getText().toString();
    }

    public String getEndUserPhoneVal() {
        return endUserPhoneVal = endUserPhone.getText().toString();
    }

    @Override
    public CustomerEndRideModel getEndUser() {
        CustomerEndRideModel endUser = new CustomerEndRideModel();
        String lName = getEndUserLastNameVal();
        // Last name is the only required field; first name, email and phone may be empty.
        if (lName!=null && !lName.equals("")) {
            // Only the digits are kept, so "+1 555-0100" is stored as 15550100.
            String phone = getEndUserPhoneVal().replaceAll("[^0-9]", "");
            endUser.title = endUserSalutationVal;
            endUser.first_name = getEndUserFirstNameVal();
            endUser.last_name = getEndUserLastNameVal();
            endUser.email = getEndUserEmailVal();
            // An empty phone leaves phone at its default.
            if(phone != null && !phone.equals("")) {
                endUser.phone = Long.parseLong(phone);
            }
            // The company and user ids come from the config and the car id from the spinner
            // selection.
            endUser.company_id = getCompId();
            endUser.car_id = getCarId();
            endUser.user_id = getUserId();
            long time= System.currentTimeMillis();
            Date dcStart = new Date(time);
            // Machine-readable start time with milliseconds and a numeric zone offset such as
            // +0530; both formatters use the device's default locale and time zone.
            SimpleDateFormat formatterDate =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            // Human-readable start time on a 12-hour clock with an AM/PM marker, taken from the
            // same instant as start_timestamp so the two agree.
            SimpleDateFormat formatterTime =
                    new SimpleDateFormat("dd-MMM-yyyy, hh:mm aa");

            endUser.start_timestamp = formatterDate.format(dcStart);
            endUser.start_time = formatterTime.format(dcStart);

        }else{
            // The error appears under the last name field and the method returns null instead of a
            // partly filled model.
            endUserLNameLayout.setError("Last Name Must not be Empty");
            endUser=null;
        }
        return endUser;
    }

    @Override
    public void onMessageReceived(String mess) {

    }

    @Override
    public void onSocketStatusChange(boolean status) {
        // True means the socket is connected; the warning is hidden with INVISIBLE, so it still
        // keeps its space in the layout.
        if (status){
            obdMessage.setVisibility(View.INVISIBLE);
        } else {
            obdMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOBDDisconnected(boolean side) {

    }

    @Override
    public void onOBDConnected() {
        nextButton.setEnabled(true);
    }

    @Override
    public void BindCars(List<CarModel> cars) {
        // Clearing first makes each call replace the list rather than append to it.
        carsAdapter.clear();
        carsAdapter.addAll(cars);
        carsAdapter.notifyDataSetChanged();
    }

    @Override
    public void setConfig(ConfigModel config) {
        // Stored in the static field before anything else, so getCompId sees this config even if a
        // later color parse throws.
        mConfig = config;
        setCompId(config.company_id);
        setUserId(config.user_id);
        // A home_icon path that cannot be decoded gives a null bitmap, and no icon is shown.
        Bitmap bitmap = BitmapFactory.decodeFile(config.home_icon);
        if (bitmap != null) {
            // The icon takes half the container width and keeps the bitmap's shape, e.g. an
            // 800-wide container and a 400x200 bitmap give ratio 2, width 400 and height 800/(2*2)
            // = 200.
            double aspectRatio = (double)bitmap.getWidth()/(double)bitmap.getHeight();
            companyIcon.getLayoutParams().width = containerWidth /2;
            companyIcon.getLayoutParams().height = (int)((double)containerWidth /(2d*aspectRatio));
            companyIcon.setImageBitmap(bitmap);
        }
        try
        {
            // A background_color that parseColor rejects is caught and printed, leaving the
            // layout's own background in place.
            mRootView.setBackgroundColor(Color.parseColor(config.background_color));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Unlike background_color, text_color and the other color strings below are parsed outside
        // any try, so a value parseColor rejects throws out of setConfig.
        for(int i=0;i<endUserSalutation.getChildCount();i++){
            ((RadioButton)endUserSalutation.getChildAt(i)).setTextColor(Color.parseColor(config.text_color));
            // Disabled and enabled states get the same color, so the radio circle keeps the
            // config's text color either way.
            ColorStateList colorStates = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, //disabled
                            new int[]{android.R.attr.state_enabled} //enabled
                    },
                    new int[]{
                            Color.parseColor(config.text_color), //disabled
                            Color.parseColor(config.text_color) //enabled
                    }
            );
            ((RadioButton)endUserSalutation.getChildAt(i)).setButtonTintList(colorStates);
        }

        endUserTitleText.setTextColor(Color.parseColor(config.text_color));
        endUserFirstName.setTextColor(Color.parseColor(config.text_color));
        endUserFirstName.setHintTextColor(Color.parseColor(config.text_color));
        endUserFirstName.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(config.text_color)));
        // Sets each field's floating label to text_color and its error text to
        // error_message_color.
        UIHelper.setColor(endUserFNameLayout,Color.parseColor(config.text_color),Color.parseColor(config.error_message_color));
        endUserLastName.setTextColor(Color.parseColor(config.text_color));
        endUserLastName.setHintTextColor(Color.parseColor(config.text_color));
        endUserLastName.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(config.text_color)));
        UIHelper.setColor(endUserLNameLayout,Color.parseColor(config.text_color),Color.parseColor(config.error_message_color));
        endUserEmail.setTextColor(Color.parseColor(config.text_color));
        endUserEmail.setHintTextColor(Color.parseColor(config.text_color));
        endUserEmail.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(config.text_color)));
        UIHelper.setColor(endUserEmailLayout,Color.parseColor(config.text_color),Color.parseColor(config.error_message_color));
        endUserPhone.setTextColor(Color.parseColor(config.text_color));
        endUserPhone.setHintTextColor(Color.parseColor(config.text_color));
        endUserPhone.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(config.text_color)));
        UIHelper.setColor(endUserPhoneLayout,Color.parseColor(config.text_color),Color.parseColor(config.error_message_color));
        // The button's text and background use their own config colors, separate from text_color.
        nextButton.setTextColor(Color.parseColor(config.button_text_color));
        nextButton.setBackgroundColor(Color.parseColor(config.button_background_color));
    }

    @Override
    public ConfigModel getConfig() {
        return mConfig;
    }

    @Override
    public void setListener(CarSelectorMVCListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public Bundle getViewState() {
        // No state is kept for this screen, so nothing is saved or restored across recreation.
        return null;
    }

}
