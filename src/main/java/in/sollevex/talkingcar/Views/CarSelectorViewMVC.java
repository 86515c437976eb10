/*
 * Contract for the screen where a car is picked and the rider's details are entered; it shows cars
 * and branding config, builds the rider record, and reports start-ride requests to a listener.
 */
package in.sollevex.talkingcar.Views;

import in.sollevex.talkingcar.Models.CarModel;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;

import java.util.List;

public interface CarSelectorViewMVC extends ViewMVC {

    interface CarSelectorMVCListener{
        void onStartRide();
    }
    void BindCars(List<CarModel> cars);
    ConfigModel getConfig();
    CustomerEndRideModel getEndUser();
    void setConfig(ConfigModel config);
    void setListener(CarSelectorMVCListener mListener);
    void onOBDDisconnected(boolean b);
    void onOBDConnected();
}
