/*
 * Contract for the forgot-password screen: it exposes the entered email, starts the reset request,
 * and reports the click and the request outcome to a listener.
 */
package in.sollevex.talkingcar.Views;

public interface ForgotPassViewMVC extends ViewMVC{

    public interface ForgotPassViewMVCListener{
        public void onForgotClick();

        public void requestSent(boolean done);
    }

    public String getEmailText();

    public void setListener(ForgotPassViewMVCListener listener);

    public void forgotPassRequest();

}
