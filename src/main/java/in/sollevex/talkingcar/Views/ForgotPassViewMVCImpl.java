/*
 * Shows an email field and a button for a password reset. A click validates the email and calls
 * the listener's onForgotClick only when it is valid; otherwise an error is shown on the field.
 * forgotPassRequest posts the email as a JSON body through the shared AppController Volley queue.
 * It reports the result through requestSent, so the listener must be set before the click and
 * before any response arrives.
 */
package in.sollevex.talkingcar.Views;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.sollevex.talkingcar.Controllers.AppController;
import in.sollevex.talkingcar.Models.ForgotPassModel;
import in.sollevex.talkingcar.R;
import in.sollevex.talkingcar.Utilities.JsonHelper;
import in.sollevex.talkingcar.Utilities.UIHelper;
import in.sollevex.talkingcar.Utilities.Validations;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassViewMVCImpl implements ForgotPassViewMVC,View.OnClickListener{

    public static final String TAG = "FPViewImpl";

    private View mRootView;

    private ForgotPassViewMVCListener mListener;

    private TextInputEditText emailText;
    private Button forgotButton;
    private TextInputLayout emailTextLayout;

    public ForgotPassViewMVCImpl(LayoutInflater inflater, ViewGroup container){
        mRootView = inflater.inflate(R.layout.mvc_view_forgot_password,container,false);

        forgotButton = mRootView.findViewById(R.id.forgotNext);

        emailText = mRootView.findViewById(R.id.email);

        emailTextLayout = mRootView.findViewById(R.id.emailTextLay);

        emailText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        UIHelper.setColor(emailTextLayout,Color.WHITE,Color.RED);

        forgotButton.setOnClickListener(this);
    }

    @Override
    public String getEmailText() {
        return emailText.getText().toString();
    }

    @Override
    public void setListener(ForgotPassViewMVCListener listener) {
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
    public void forgotPassRequest() {

        ForgotPassModel fpmodel = new ForgotPassModel();

        fpmodel.username = getEmailText();

        // The button is disabled while the request is in flight and re-enabled in both callbacks.
        // If building the JSON body throws, neither callback runs and the button stays disabled.
        forgotButton.setAlpha(0.5f);
        forgotButton.setEnabled(false);

        try {
            JsonObjectRequest forgotPassReq = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://backend.example/v1/forgot/", new JSONObject(JsonHelper.jsonify(fpmodel)), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.d(TAG,"youp "+response.toString());
                    forgotButton.setAlpha(1.0f);
                    forgotButton.setEnabled(true);

                    // Success depends only on the reply containing a "success" key, whatever its
                    // value.
                    if(response.has("success"))
                        mListener.requestSent(true);
                    else
                        mListener.requestSent(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    forgotButton.setAlpha(1.0f);
                    forgotButton.setEnabled(true);

                    // The listener hears of the failure before the body is logged, whether or not
                    // a network response exists.
                    mListener.requestSent(false);

                    // No response body exists on timeouts or connection failures
                    if(error.networkResponse!=null)
                        Log.d(TAG,"ERROR_RES: "+new String(error.networkResponse.data));

                }
            });

            // Allows one retry. With a backoff multiplier of 1, Volley doubles the timeout for
            // that retry.
            forgotPassReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    1,
                    1));

            AppController.queue.add(forgotPassReq);
        }catch (JSONException ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.forgotNext:

                // An invalid email never reaches the listener, so no request is started for it.
                if(Validations.isValidEmail(getEmailText())){
                    mListener.onForgotClick();
                }
                else {
                    emailTextLayout.setError("Not a valid Email");
                }
                break;
        }
    }
}
