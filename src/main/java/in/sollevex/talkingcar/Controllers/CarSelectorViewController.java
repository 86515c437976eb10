/*
 * Fragment controller for the car-selection screen. onCreateView builds the managers and the view
 * from the required company config argument. onStart registers a Wi-Fi state receiver and the
 * listeners and fetches the company's cars; onStop undoes these registrations. Starting a ride
 * posts the end user through EndUserManager, and once that is posted the fragment is replaced by
 * DriveViewController with the config and that user. On an SSID containing OBD it cancels all
 * pending Volley requests and marks the adapter connected; on any other network it marks it
 * disconnected and syncs end users.
 */
package in.sollevex.talkingcar.Controllers;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import in.sollevex.talkingcar.Background.WifiBroadcastReceiver;
import in.sollevex.talkingcar.MainActivity;
import in.sollevex.talkingcar.Managers.CarsManager;
import in.sollevex.talkingcar.Managers.EndUserManager;
import in.sollevex.talkingcar.Models.CarModel;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;
import in.sollevex.talkingcar.R;
import in.sollevex.talkingcar.Views.CarSelectorViewMVC;
import in.sollevex.talkingcar.Views.CarSelectorViewMVCImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller  for view that selects car for driving
 */
public class CarSelectorViewController extends BaseFragment implements CarsManager.CarsManagerListener, CarSelectorViewMVC.CarSelectorMVCListener, EndUserManager.EndUserManagerListener, WifiBroadcastReceiver.WifiStateListener {

    public static final String ARG_COMP_CONFIG = "COMPANY_CONFIG";
    public static final String ARG_USER_ID = "USER_ID";
    private static final String TAG = "CARSELECTVC";
    CarSelectorViewMVC mViewMVC;
    CarsManager carsManager;
    EndUserManager endUserManager;
    WifiBroadcastReceiver netStateReceiver;
    private MainActivity mAct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The managers are built here so that onStart can register with them on every start.
        carsManager = new CarsManager(AppController.mResolver, getMainThreadPoster(), getBackgroundThreadPoster());
        endUserManager = new EndUserManager(AppController.mResolver, getMainThreadPoster(), getBackgroundThreadPoster());
        Bundle args = this.getArguments();
        mAct = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        mViewMVC = new CarSelectorViewMVCImpl(inflater, container);
        // Requires the arguments bundle and its config entry; without the config it throws.
        if (args.containsKey(ARG_COMP_CONFIG)) {
            mViewMVC.setConfig((ConfigModel) args.getParcelable(ARG_COMP_CONFIG));
        } else {
            throw new IllegalStateException("SmsDetailsFragment must be started with SMS message ID argument");
        }
        mViewMVC.setListener(this);
        return mViewMVC.getRootView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_layout, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is created on every start and released in onStop.
        netStateReceiver = new WifiBroadcastReceiver(getMainThreadPoster(), getBackgroundThreadPoster());
        IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        // Registered on the application context, so onStop must unregister it from that same
        // context.
        getActivity().getApplicationContext().registerReceiver(netStateReceiver, filter);
        carsManager.registerListener(this);
        endUserManager.registerListener(this);
        netStateReceiver.registerListener(this);
        // The cast depends on mViewMVC being the CarSelectorViewMVCImpl created in onCreateView.
        carsManager.fetchCarsByCompanyId(((CarSelectorViewMVCImpl) mViewMVC).getCompId());
    }

    @Override
    public void onStop() {
        super.onStop();
        endUserManager.unregisterListener(this);
        netStateReceiver.unregisterListener(this);
        // unregisterReceiver throws when the receiver is not registered; the catch keeps onStop
        // going so the managers' listeners are still removed.
        try {
            getActivity().getApplicationContext().unregisterReceiver(netStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        carsManager.unregisterListener(this);
    }

    @Override
    public void onCarsFetched(List<CarModel> cars) {
        mViewMVC.BindCars(cars);
        // The first car is preselected; an empty list leaves the car id unchanged.
        if (!cars.isEmpty()) {
            ((CarSelectorViewMVCImpl) mViewMVC).setCarId(cars.get(0).id);
        }
    }

    @Override
    public void onStartRide() {

        CustomerEndRideModel m = mViewMVC.getEndUser();
        // Nothing is posted when the view returns no end user.
        if (m != null) {
            List<CustomerEndRideModel> models = new ArrayList<CustomerEndRideModel>();
            models.add(m);
            endUserManager.postEndUsers(models);
        }
    }

    @Override
    public void onEndUserPosted(List<CustomerEndRideModel> models) {

        // The capacity is only a hint; the bundle ends up holding two entries.
        Bundle args = new Bundle(1);
        args.putParcelable(ARG_COMP_CONFIG, mViewMVC.getConfig());
        // Only the first model is passed on; onStartRide always posts a list of exactly one.
        args.putParcelable("END_USER", models.get(0));
        mAct.replaceFragment(DriveViewController.class, false, args);
    }

    @Override
    public void onWifiConnected(String ssid) {
        Log.d(TAG, "Connected " + ssid);
        // Matches three case spellings only: for example "MyOBD" or "obd-link" count as the
        // adapter, while "oBd" is treated as an ordinary network.
        if (ssid.contains("OBD") || ssid.contains("Obd") || ssid.contains("obd")) {
            // The filter accepts every request, so every pending request in the shared queue is
            // cancelled.
            AppController.queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mViewMVC.onOBDConnected();
        } else {

            mViewMVC.onOBDDisconnected(true);
            // Syncing happens only on a network whose SSID matches none of the spellings above.
            endUserManager.syncToServer();
        }
    }

    @Override
    public void onWifiDisconnected() {
        Log.d(TAG, "Disconnected");
        mViewMVC.onOBDDisconnected(false);
    }

}
