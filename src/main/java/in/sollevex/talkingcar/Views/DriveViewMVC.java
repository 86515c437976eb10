/*
 * Declares the drive screen's view contract: binding a car's triggers, showing the OBD status,
 * theming, and enabling or disabling trigger buttons as they are played. Clicks come back through
 * DriveViewMVCListener.
 */
package in.sollevex.talkingcar.Views;

import in.sollevex.talkingcar.Layouts.Trigger;
import in.sollevex.talkingcar.Models.CarModel;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;
import in.sollevex.talkingcar.Models.TriggersModel;

import java.util.List;

public interface DriveViewMVC extends ViewMVC{
    void BindTriggers(CarModel car);
    void displayOBDMessage(boolean status);
    void setConfig(ConfigModel config);
    ConfigModel getConfig();
    List<TriggersModel> getManualTriggers();
    List<TriggersModel> getAutoTriggers();
    List<Trigger> getManualTriggerButtons();
    void addToPlayedTriggers(TriggersModel trigger);
    void enableUnplayedTriggers();
    void disableTriggers();
    CustomerEndRideModel getEndUser();
    void setEndUser(CustomerEndRideModel endUser);
    /**
     * Receives the id of a tapped trigger button, or a request to start with a new customer.
     */
    interface DriveViewMVCListener {
        void onTriggerClick(int triggerId);
        void onNewCustomer();

    }

    void setListener(DriveViewMVCListener listener);
}
