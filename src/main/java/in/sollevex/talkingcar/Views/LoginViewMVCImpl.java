/*
 * Login form that watches both text fields. After every edit, afterTextChanged re-validates the
 * email and password together. Only when that combined result flips does it call the listener's
 * onValuesChange and toggle the login button. Clicks on the login button and on the
 * forgot-password and register links are forwarded to the listener. The listener must be set
 * before any typing or click, because both paths call it without a null check.
 */
package in.sollevex.talkingcar.Views;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.sollevex.talkingcar.R;
import in.sollevex.talkingcar.Utilities.UIHelper;
import in.sollevex.talkingcar.Utilities.Validations;

public class LoginViewMVCImpl implements LoginViewMVC,TextWatcher,View.OnClickListener {

    private View mRootView;

    private LoginViewMVCListener mListener;

    private TextInputEditText emailText,passText;
    private Button loginButton;
    private TextView forgotPass,newRegister;

    /**
     * Last combined validity result. It starts false, so the first edit that makes both fields
     * valid counts as a change.
     */
    private boolean isLoginSupported;
    private TextInputLayout emailTextLayout;
    private TextInputLayout passTextLayout;

    public LoginViewMVCImpl(LayoutInflater inflater, ViewGroup container){
        mRootView = inflater.inflate(R.layout.login_form,container,false);

        loginButton = mRootView.findViewById(R.id.login);

        emailText = mRootView.findViewById(R.id.email);

        passText = mRootView.findViewById(R.id.pass);

        emailTextLayout = mRootView.findViewById(R.id.emailTextLay);

        passTextLayout = mRootView.findViewById(R.id.passTextLay);

        emailText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        UIHelper.setColor(emailTextLayout,Color.WHITE,Color.RED);

        passText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        UIHelper.setColor(passTextLayout,Color.WHITE,Color.RED);

        forgotPass = mRootView.findViewById(R.id.forgotPass);

        newRegister = mRootView.findViewById(R.id.newRegister);

        loginButton.setOnClickListener(this);

        forgotPass.setOnClickListener(this);

        newRegister.setOnClickListener(this);

        emailText.addTextChangedListener(this);

        passText.addTextChangedListener(this);
    }


    @Override
    public void setErrors() {
        // Only the password layout gets the error, though the message covers both fields.
        passTextLayout.setError("Either Username or Password is wrong");
    }

    @Override
    public String getEmailText() {
        return emailText.getText().toString();
    }

    @Override
    public String getPassText() {
        return passText.getText().toString();
    }

    @Override
    public boolean isLoginSupported() {
        return isLoginSupported;
    }

    @Override
    public void setListener(LoginViewMVCListener listener) {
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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {


        if(Validations.isValidEmail(getEmailText())
                && Validations.isValidPass(getPassText())){

            // setEnabled reads the flag before it is updated. In this branch the flag is still
            // false, so the button is enabled. In the else branch it is still true, so the button
            // is disabled.
            if(!isLoginSupported){
                mListener.onValuesChange(true);

                loginButton.setEnabled(!isLoginSupported);
            }

            // Repeated edits that keep the same validity skip the listener call and the button
            // toggle, because the flag already matches.
            isLoginSupported = true;
        }
        else{

            if(isLoginSupported){

                mListener.onValuesChange(false);

                loginButton.setEnabled(!isLoginSupported);
            }

            isLoginSupported = false;
        }
    }

    @Override
    public void onClick(View view) {
        // Each of the three clickable views maps to exactly one listener callback. Other ids are
        // ignored.
        switch (view.getId()){
            case R.id.forgotPass:
                mListener.onForgotPassClick();break;

            case R.id.login:
                mListener.onLoginClick();break;

            case R.id.newRegister:
                mListener.onNewRegClick();break;
        }
    }
}
