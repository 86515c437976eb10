/*
 * Builds the change-password screen from a layout, checks the three password fields as the user
 * types, and sends the change request to the backend. Every edit runs afterTextChanged, which sets
 * isChangePassSupported and tells the listener only when validity flips. A click on the change
 * button shows field errors and calls onChangeClick only while that flag is true. The listener
 * then calls changePassRequest, and the network callbacks report back through notifyPassChanged.
 * setListener must run before the user types, and setConfig must run before changePassRequest,
 * because both paths read those fields without a null check.
 */
package in.sollevex.talkingcar.Views;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.sollevex.talkingcar.Controllers.AppController;
import in.sollevex.talkingcar.Models.ChangePassModel;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.R;
import in.sollevex.talkingcar.Utilities.JsonHelper;
import in.sollevex.talkingcar.Utilities.UIHelper;
import in.sollevex.talkingcar.Utilities.Validations;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassViewMVCImpl implements ChangePassViewMVC, TextWatcher {

    public static final String TAG = "CPMVCImpl";
    /**
     * Receives validity changes, change clicks and the final result. It is read without a null
     * check, so it has to be set before the first text event.
     */
    private  ChangePassListener mListener;


    //Configuration data
    private ConfigModel mConfig;
    private TextInputLayout oldPassLayout;
    private TextInputLayout newPassLayout;
    private TextInputLayout newPassConfLayout;

    /**
     * True while the field contents passed the last afterTextChanged check. The click handler
     * relies on this flag instead of running the checks again.
     */
    boolean isChangePassSupported = false;


    //Widgets
    private Button changeButton;
    private ImageView compLogo;
    private TextInputEditText oldPass;
    private TextInputEditText newPass;
    private TextInputEditText newPassConfirm;

    private View mRootView;
    /**
     * Read once in the constructor from the parent's width and used to size the logo at half of
     * it. If the parent has not been laid out yet, this is 0 and the logo gets zero size.
     */
    private int containerWidth;
    private int containerHeight;

    /**
     * Inflates without attaching to the parent, so the caller has to add getRootView itself. It
     * then looks up the widgets and wires the button and one shared text watcher.
     */
    public ChangePassViewMVCImpl(LayoutInflater inflater, ViewGroup parent){
        mRootView=  inflater.inflate(R.layout.mvc_view_change_pass, parent, false);
        containerWidth = parent.getWidth();

        oldPass = mRootView.findViewById(R.id.oldPass);
        newPass = mRootView.findViewById(R.id.newPass);
        oldPassLayout = mRootView.findViewById(R.id.oldPassLay);
        newPassLayout = mRootView.findViewById(R.id.newPassLay);
        newPassConfLayout = mRootView.findViewById(R.id.confirmPassLay);
        newPassConfirm = mRootView.findViewById(R.id.confirmPass);
        changeButton = mRootView.findViewById(R.id.changePassButton);
        compLogo = mRootView.findViewById(R.id.compLogo);

        changeButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Log.d(TAG, "Clicked");
               // Errors from the previous click are cleared first, so only the failures of this
               // click are shown.
               oldPassLayout.setErrorEnabled(false);
               newPassLayout.setErrorEnabled(false);
               newPassConfLayout.setErrorEnabled(false);
               if(! Validations.isValidPass(getOldPass()))
                   oldPassLayout.setError("This must be 6 characters long");
               if(! Validations.isValidPass(getNewPass()))
                   newPassLayout.setError("This must be 6 characters long");
               // The match check runs only when the confirmation itself is valid, so a short
               // confirmation shows the length error instead of the mismatch.
               if(! Validations.isValidPass(getConfPass()))
                   newPassConfLayout.setError("This must be 6 characters long");
               else {
                   if (!Validations.doPassesMatch(getNewPass(), getConfPass()))
                       newPassConfLayout.setError("The new Passwords do not match");
               }



               // The errors above are for display only. Whether to proceed comes from the flag
               // kept by afterTextChanged, not from the checks just made.
               if(isChangePassSupported)
                   mListener.onChangeClick();
           }
       });

        oldPass.addTextChangedListener(this);
        newPass.addTextChangedListener(this);
        newPassConfirm.addTextChangedListener(this);

    }


    @Override
    public String getOldPass() {
        return oldPass.getText().toString();
    }

    @Override
    public String getNewPass() {
        return newPass.getText().toString();
    }

    public String getConfPass() {
        return newPassConfirm.getText().toString();
    }

    @Override
    public void setListener(ChangePassListener listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs after an edit in any of the three fields, since the same watcher is registered on all
     * of them. The listener hears onValuesChange only on a transition: when the flag is false and
     * all checks pass, it gets true once and later valid edits send nothing; when a valid state
     * breaks, false is sent once.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // The confirmation is checked only through doPassesMatch against the new password, not for
        // its own length.
        if(Validations.isValidPass(getOldPass())
                && Validations.isValidPass(getNewPass())
                && Validations.doPassesMatch(getNewPass(), getConfPass())) {

            oldPassLayout.setErrorEnabled(false);
            newPassLayout.setErrorEnabled(false);
            newPassConfLayout.setErrorEnabled(false);

            if(!isChangePassSupported)
                mListener.onValuesChange(true);

            isChangePassSupported = true;
        }
        else {
            if(isChangePassSupported) {
                mListener.onValuesChange(false);
            }

            Log.d(TAG, "settingFalse");
            isChangePassSupported = false;
        }
    }

    @Override
    public ConfigModel getConfig() {
        return mConfig;
    }

    /**
     * Applies the theme colors to the three fields, their layouts, the button and the root
     * background, then loads home_icon from a file path. Every color string goes through
     * Color.parseColor, which throws IllegalArgumentException for a value it cannot parse.
     */
    @Override
    public void setConfig(ConfigModel config) {
        mConfig = config;
        oldPass.setTextColor(Color.parseColor(config.text_color));
        oldPass.setHintTextColor(Color.parseColor(config.text_color));
        oldPass.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(config.text_color)));
        UIHelper.setColor(oldPassLayout,  Color.parseColor(config.text_color), Color.parseColor(config.error_message_color));
        newPass.setTextColor(Color.parseColor(config.text_color));
        newPass.setHintTextColor(Color.parseColor(config.text_color));
        newPass.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(config.text_color)));
        UIHelper.setColor(newPassLayout,  Color.parseColor(config.text_color), Color.parseColor(config.error_message_color));
        newPassConfirm.setTextColor(Color.parseColor(config.text_color));
        newPassConfirm.setHintTextColor(Color.parseColor(config.text_color));
        newPassConfirm.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(config.text_color)));
        UIHelper.setColor(newPassConfLayout,  Color.parseColor(config.text_color), Color.parseColor(config.error_message_color));


        changeButton.setTextColor(Color.parseColor(config.button_text_color));
        changeButton.setBackgroundColor(Color.parseColor(config.button_background_color));
        mRootView.setBackgroundColor(Color.parseColor(config.background_color));

        // decodeFile returns null when it cannot decode home_icon, and no logo is shown.
        Bitmap bmp2 = BitmapFactory.decodeFile(config.home_icon);
        if (bmp2 != null) {
            // The logo keeps its aspect ratio at half the container width. For example, a 400x200
            // bitmap gives an aspect of 2.0, so with containerWidth 1080 the width is 540 and the
            // height is (int)(1080/4.0) = 270.
            double aspect = (double)bmp2.getWidth()/(double)bmp2.getHeight();
            compLogo.getLayoutParams().width = containerWidth/2;
            compLogo.getLayoutParams().height = (int)(containerWidth/(2*aspect));
            compLogo.setImageBitmap(bmp2);
        }
    }

    /**
     * Dims and disables the button so the request cannot be sent twice while it is in flight; both
     * callbacks restore it. user_id comes from getConfig(), so setConfig must have been called
     * earlier.
     */
    @Override
    public void changePassRequest() {
        changeButton.setAlpha(0.5f);
        changeButton.setEnabled(false);
        ChangePassModel cpmodel = new ChangePassModel();

        cpmodel.user_id = getConfig().user_id;
        cpmodel.old_password = getOldPass();
        cpmodel.new_password = getNewPass();
        cpmodel.confirm_password = getNewPass();

        try {
            // Sends a PUT whose JSON body is built from the model through JsonHelper. The
            // JSONObject constructor is what can throw JSONException, and in that case nothing is
            // queued.
            JsonObjectRequest changePassReq = new JsonObjectRequest(Request.Method.PUT,
                    "https://backend.example/v1/change_password/",
            new JSONObject(JsonHelper.jsonify(cpmodel)), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "youp " + response.toString());
                    changeButton.setAlpha(1f);
                    changeButton.setEnabled(true);
                    // Only the presence of a "success" key is checked, not its value. Any other
                    // JSON body counts as failure.
                    if(response.has("success"))
                        notifyPassChanged(true);
                    else
                        notifyPassChanged(false);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    changeButton.setAlpha(1f);
                    changeButton.setEnabled(true);
                    // Timeouts and HTTP errors arrive here once the retry policy below is used up,
                    // and they are reported as failure.
                    notifyPassChanged(false);
                }
            });

            // Arguments are initial timeout 2500 ms, at most 1 retry, and backoff multiplier 1.0.
            changePassReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
            AppController.queue.add(changePassReq);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the outcome to the listener's PassChanged. Both network callbacks report through
     * this method.
     */
    public  void notifyPassChanged(boolean status) {
        mListener.PassChanged(status);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * No state is saved for this screen, so callers get null.
     */
    @Override
    public Bundle getViewState() {
        return null;
    }
}
