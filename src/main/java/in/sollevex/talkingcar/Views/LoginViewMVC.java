/*
 * Contract for the login screen: it reads the email and password, shows a credentials error,
 * reports whether both inputs currently pass validation, and relays clicks and validity changes to
 * a listener.
 */
package in.sollevex.talkingcar.Views;

public interface LoginViewMVC extends ViewMVC {

    public void setErrors();

    public interface LoginViewMVCListener{

        public void onNewRegClick();

        public void onLoginClick();

        public void onForgotPassClick();

        public void onValuesChange(boolean isSupported);

    }

    public void setListener(LoginViewMVCListener listener);

    public String getEmailText();

    public String getPassText();

    public boolean isLoginSupported();

}
