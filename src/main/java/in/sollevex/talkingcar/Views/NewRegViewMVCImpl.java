/*
 * Builds the new-registration screen from a layout and checks its five text fields when the
 * register button is clicked. onClick runs every check. Only when all of them pass does it call
 * the listener's onNewRegClick. Sending is done separately by newRegRequest, which posts the
 * entered data as JSON and reports the outcome through requestSent. setListener must be called
 * before any click or network callback, because both paths use mListener directly.
 */
package in.sollevex.talkingcar.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.sollevex.talkingcar.Controllers.AppController;
import in.sollevex.talkingcar.Models.NewRegModel;
import in.sollevex.talkingcar.R;
import in.sollevex.talkingcar.Utilities.JsonHelper;
import in.sollevex.talkingcar.Utilities.UIHelper;
import in.sollevex.talkingcar.Utilities.Validations;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of NewRegView.
 */

public class NewRegViewMVCImpl implements NewRegViewMVC, View.OnClickListener{
    public static final String TAG = "NewRegViewImpl";

    private Context mContext;
    private View mRootView;
    /**
     * Stays null until setListener is called. It receives both the validated-click callback and
     * the request result.
     */
    private NewRegViewMVCListener mListener;
    private Button newRegButton;
    private TextInputEditText nameText;
    private TextInputEditText emailText;
    private TextInputEditText passText;
    private TextInputEditText confPassText;
    private TextInputEditText companyNameText;
    private TextInputLayout nameTextLayout;
    private TextInputLayout emailTextLayout;
    private TextInputLayout passTextLayout;
    private TextInputLayout confPassTextLayout;
    private TextInputLayout companyNameTextLayout;

    public NewRegViewMVCImpl(LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false, so the caller is responsible for adding the returned root view to
        // a parent.
        mRootView = inflater.inflate(R.layout.mvc_view_new_register, container, false);
        mContext = inflater.getContext();

        newRegButton = mRootView.findViewById(R.id.newRegButton);
        nameText = mRootView.findViewById(R.id.regName);
        emailText = mRootView.findViewById(R.id.email);
        passText = mRootView.findViewById(R.id.pass);
        confPassText = mRootView.findViewById(R.id.confPass);
        companyNameText = mRootView.findViewById(R.id.regCompanyName);
        nameTextLayout = mRootView.findViewById(R.id.nameTextLay);
        emailTextLayout = mRootView.findViewById(R.id.emailTextLay);
        passTextLayout = mRootView.findViewById(R.id.passTextLay);
        confPassTextLayout = mRootView.findViewById(R.id.confPassTextLay);
        companyNameTextLayout = mRootView.findViewById(R.id.companyNameTextLay);


        // All five field and layout pairs get the same white tint and the same UIHelper.setColor
        // call with white and red. A new field needs both lines to match the others.
        nameText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        UIHelper.setColor(nameTextLayout, Color.WHITE, Color.RED);

        emailText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        UIHelper.setColor(emailTextLayout, Color.WHITE, Color.RED);

        passText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        UIHelper.setColor(passTextLayout, Color.WHITE, Color.RED);

        confPassText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        UIHelper.setColor(confPassTextLayout, Color.WHITE, Color.RED);

        companyNameText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        UIHelper.setColor(companyNameTextLayout, Color.WHITE, Color.RED);


        Log.d(TAG, "Registering OnClickList");
        // Only the register button is given this listener here, so the backToLogin case in onClick
        // runs only if that view is registered elsewhere.
        newRegButton.setOnClickListener(this);


    }

    @Override
    public String getNameText() {
        return nameText.getText().toString();
    }

    @Override
    public String getPassText() {
        return passText.getText().toString();
    }

    @Override
    public String getEmailText() {
        return emailText.getText().toString().toLowerCase();
    }

    @Override
    public String getCompanyText() {
        return companyNameText.getText().toString();
    }

    @Override
    public void setListener(NewRegViewMVCListener listener) {
        this.mListener = listener;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public Bundle getViewState() {
        // No state is saved, so callers always get null.
        return null;
    }

    @Override
    public void newRegRequest() {
        // Half alpha plus disabling blocks repeat submissions while a request is pending. Both the
        // response and error callbacks restore the button.
        newRegButton.setAlpha(0.5f);
        newRegButton.setEnabled(false);
        // The model is filled from the fields at send time, so it reflects their current contents
        // rather than the values that were validated.
        final NewRegModel regModel = new NewRegModel();
        regModel.name = getNameText();
        regModel.email = getEmailText();
        regModel.password = getPassText();
        regModel.company_name = getCompanyText();
        try {
            // If building the JSONObject throws JSONException, the catch below only prints the
            // trace. The request is not queued, the button stays disabled at half alpha, and
            // requestSent is never called.
            final String reqData = JsonHelper.jsonify(regModel);
            Log.d(TAG, "Sending Request");
            JsonObjectRequest newRegRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.example/v1/company_registration/", new JSONObject(reqData),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "youp " + response.toString());
                            newRegButton.setAlpha(1.0f);
                            newRegButton.setEnabled(true);

                            // Success depends only on whether a "success" key is present, not on
                            // its value. For example, {"success": false} still reports true.
                            if (response.has("success")) {
                                mListener.requestSent(true);
                            } else {
                                mListener.requestSent(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            newRegButton.setAlpha(1.0f);
                            newRegButton.setEnabled(true);
                            // Any exception while logging the body is caught, including one caused
                            // by an error that carries no networkResponse. This ensures the button
                            // is restored and requestSent(false) still runs.
                            try {
                                Log.d(TAG, "ERROR_REG: " + new String(error.networkResponse.data));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mListener.requestSent(false);

                        }
                    }
            );
            // Volley may resend this POST once after a timeout (max retries 1), so the server can
            // receive the same registration twice. The initial timeout is Volley's default, 2500 ms.
            newRegRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes onto the shared static queue, and its callbacks run later.
            // newRegRequest therefore returns before any result arrives.
            AppController.queue.add(newRegRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "Checking conditions of reg"+view.toString());
        switch (view.getId()) {
            case R.id.newRegButton:
                Log.d(TAG, "Checking conditions of reg");
                // Errors accumulate in this flag instead of returning at the first failure. As a
                // result, every field is checked and all of the messages appear together.
                boolean error = false;
                if (getNameText().isEmpty()) {
                    error = true;
                    nameTextLayout.setError("Name is Mandatory");
                } else {
                    nameTextLayout.setErrorEnabled(false);
                }
                if (!Validations.isValidEmail(getEmailText())) {
                    error = true;
                    emailTextLayout.setError("Please add a valid email");
                } else {
                    emailTextLayout.setErrorEnabled(false);
                }
                // When the password fails isValidPass, the confirmation field also gets an error.
                // If the confirmation passes isValidPass itself it shows the mismatch message,
                // otherwise the length message.
                if (!Validations.isValidPass(getPassText())) {
                    error = true;
                    passTextLayout.setError("Password must be 6 chars long");
                    if(Validations.isValidPass(confPassText.getText().toString())){
                        confPassTextLayout.setError("Passwords do not Match");
                    }else {
                        confPassTextLayout.setError("Password must be 6 chars long");
                    }
                } else {
                    // Matching is checked only when the password itself is valid. This branch is
                    // the only place the confirmation field's error is cleared.
                    if (!Validations.doPassesMatch(getPassText(), confPassText.getText().toString())) {
                        error = true;
                        confPassTextLayout.setError("Passwords do not Match");

                    } else {
                        confPassTextLayout.setErrorEnabled(false);
                    }

                    passTextLayout.setErrorEnabled(false);
                }

                if (getCompanyText().isEmpty()) {
                    error = true;
                    companyNameTextLayout.setError("Company Name is Mandatory");
                } else {
                    companyNameTextLayout.setErrorEnabled(false);
                }

                // Only the listener is notified here. No request is sent from onClick itself.
                if (!error) {
                    mListener.onNewRegClick();
                }
                break;
            // This case only logs.
            case R.id.backToLogin:
                Log.d(TAG, "clicking back to login");
                break;
        }
    }
}
