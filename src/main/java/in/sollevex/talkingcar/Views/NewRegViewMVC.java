/*
 * Contract for the new-registration screen: it exposes the entered email, company, name and
 * password, starts the registration request, and reports the click and request outcome to a
 * listener.
 */
package in.sollevex.talkingcar.Views;

public interface NewRegViewMVC extends ViewMVC {

    public interface  NewRegViewMVCListener{
        public void onNewRegClick();

        public void requestSent(boolean done);
    }

    public void setListener(NewRegViewMVCListener listener);

    public String getEmailText();

    public String getCompanyText();

    public String getNameText();

    public String getPassText();

    public void newRegRequest();

}
