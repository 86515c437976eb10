/*
 * Contract for a password-change screen: it exposes the old and new password text, takes branding
 * config, and reports value changes, clicks and the change result to a listener.
 */
package in.sollevex.talkingcar.Views;

import in.sollevex.talkingcar.Models.ConfigModel;

public interface ChangePassViewMVC extends ViewMVC{
    interface ChangePassListener{
        void onValuesChange(boolean status);
        void onChangeClick();
        void PassChanged(boolean status);
    }
    ConfigModel getConfig();

    void setConfig(ConfigModel config);

    void setListener(ChangePassListener mListener);

    void changePassRequest();

    String getOldPass();

    String getNewPass();
}
