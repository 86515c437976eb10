/*
 * Turns Wi-Fi state-change broadcasts into connect and disconnect callbacks, posted to registered
 * listeners on the main thread. onReceive reports a connection only once it has an SSID and a
 * positive IP address. It then mutes further connect reports for 3000 ms with the static
 * firstConnect flag. A broadcast that lacks network info or shows no connection reports a
 * disconnect, which notifySsid signals with an empty SSID.
 */
package in.sollevex.talkingcar.Background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

import java.util.Collections;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class WifiBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "WifiBCR";
    /**
     * Static, so the 3000 ms mute applies across all receiver instances.
     */
    private static boolean firstConnect = true;
    /**
     * A concurrent set, so listeners can be added or removed while the main thread iterates over
     * it.
     */
    private Set<WifiStateListener> mListeners = java.util.Collections.newSetFromMap(new ConcurrentHashMap<WifiStateListener, Boolean>(1));
    private MainThreadPoster mMainThreadPoster;
    private BackgroundThreadPoster mBackgroundThreadPoster;

    public WifiBroadcastReceiver(MainThreadPoster mainThreadPoster, BackgroundThreadPoster backgroundThreadPoster) {
        mMainThreadPoster = mainThreadPoster;
        mBackgroundThreadPoster = backgroundThreadPoster;
    }

    public void registerListener(WifiStateListener mListener) {
        if (mListener != null && !mListeners.contains(mListener))
            mListeners.add(mListener);
    }

    public void unregisterListener(WifiStateListener mListener) {
        if (mListener != null)
            mListeners.remove(mListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
        // Only the first connected broadcast in a 3000 ms window is reported. A broadcast that is
        // not connected resets the window and reports a disconnect.
        if ((wifiInfo != null) && (netInfo != null) && netInfo.isConnected() && firstConnect) {

            String ssid = wifiInfo.getSSID();
            SupplicantState state = wifiInfo.getSupplicantState();
            Log.d(TAG, "ConnState: " + state.toString() + ":   " + wifiInfo.getIpAddress());
            // A broadcast with no IP address yet reports nothing and leaves firstConnect set, so
            // the next connected broadcast is still reported.
            if ((ssid != null) && (wifiInfo.getIpAddress() > 0)) {
                firstConnect = false;
                notifySsid(ssid);
                // Each reported connection starts its own Timer, whose thread sets the flag back
                // after 3000 ms.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        firstConnect = true;
                    }
                }, 3000);
            }
        } else if (netInfo == null || !netInfo.isConnected()) {
            firstConnect = true;
            notifySsid("");
        }
    }

    private void notifySsid(final String ssid) {
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // An empty SSID stands for a disconnect; any other value is passed on as the
                // connected network's name.
                if (ssid.equals("")) {
                    for (WifiStateListener mListener : mListeners) {
                        mListener.onWifiDisconnected();
                    }
                } else {
                    for (WifiStateListener mListener : mListeners) {
                        mListener.onWifiConnected(ssid);
                    }
                }
            }
        });
    }

    public interface WifiStateListener {

        public void onWifiConnected(String ssid);

        public void onWifiDisconnected();

    }


}
