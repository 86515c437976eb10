package in.sollevex.talkingcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import in.sollevex.talkingcar.Background.ChetsSyncService;
import in.sollevex.talkingcar.Background.WifiBroadcastReceiver;
import in.sollevex.talkingcar.Managers.SpeechManager;
import in.sollevex.talkingcar.Controllers.AppController;
import in.sollevex.talkingcar.Controllers.CarSelectorViewController;
import in.sollevex.talkingcar.Controllers.DriveViewController;
import in.sollevex.talkingcar.Providers.DataDescriptor;
import standin.Backend;
import standin.ObdAdapter;

/**
 * What Android does around the app, played in Robolectric: the launcher, the splash video's end,
 * the screen as the user sees it.
 */
public class Host {

    /** Opens SplashActivity as the launcher does, lets its video end, and opens what it starts. */
    public static MainActivity launch() {
        startStandins();
        freshProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.splashvideo);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainController.get();
    }

    private static ActivityController<MainActivity> mainController;

    /** Closes the launched MainActivity, if the test launched one, as Android would, so its screen stops its work. */
    public static void finish() {
        if (mainController == null) return;
        mainController.pause().stop().destroy();
        mainController = null;
        idle();
    }

    /** The text-to-speech engine has bound: Android calls the app's OnInitListener. */
    public static TextToSpeech ttsReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** Lets time pass at about its real pace, as threads work, until the condition holds. */
    public static void runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        await(condition, timeoutMillis, 50);
    }

    /**
     * Each test is a new start of the app's process, but the JVM keeps the app's static fields:
     * those that outlive a screen are cleared as a new process would have them.
     */
    static void freshProcess() {
        ReflectionHelpers.setStaticField(SpeechManager.class, "ttsPlayer", null);
        ReflectionHelpers.setStaticField(SpeechManager.class, "mplayer", null);
        ReflectionHelpers.setStaticField(SpeechManager.class, "owner", null);
        ReflectionHelpers.<java.util.Set<?>>getStaticField(SpeechManager.class, "mListeners").clear();
        ReflectionHelpers.setStaticField(WifiBroadcastReceiver.class, "firstConnect", true);
        MainActivity.callback = null;
        MainActivity.alert = null;
        MainActivity.progressDialog = null;
    }

    /** The stand-ins (stubs/), started once; the backend is reset to its data file. */
    public static void startStandins() {
        try {
            Backend.start();
            ObdAdapter.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the sync that the app requested, as Android's sync manager would: binds the sync
     * service the manifest names and starts a sync with the requested extras.
     */
    public static void runRequestedSync() throws Exception {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(AppController.mAccount, DataDescriptor.AUTHORITY);
        Bundle extras = status.syncExtras;
        status.syncExtras = null;
        IBinder binder = Robolectric.setupService(ChetsSyncService.class).onBind(new Intent("android.content.SyncAdapter"));
        AtomicBoolean finished = new AtomicBoolean();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // only the system may start a sync
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(true);
            }
        }, DataDescriptor.AUTHORITY, AppController.mAccount, extras);
        ShadowBinder.reset();
        waitFor(finished::get);
    }

    /** The fragment shown, by its controller class; null when it is not on screen. */
    public static <T> T shown(Activity activity, Class<T> controller) {
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(controller.getSimpleName());
        return fragment != null && fragment.isVisible() ? controller.cast(fragment) : null;
    }

    /** Types into a field as the keyboard would. */
    public static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /** Signs in through the login form, runs the sync and waits for the car selection screen. */
    public static void signIn(MainActivity main, String email, String password) throws Exception {
        type(main, R.id.email, email);
        type(main, R.id.pass, password);
        main.findViewById(R.id.login).performClick();
        runRequestedSync();
        waitFor(() -> shown(main, CarSelectorViewController.class) != null);
        idle();
    }

    /**
     * Android's sticky Wi-Fi state broadcast: connected to the network named ssid, or, for null,
     * disconnected.
     */
    public static void wifi(String ssid) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        if (ssid != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            try {
                shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 0, 2}));
            } catch (java.net.UnknownHostException e) {
                throw new AssertionError(e);
            }
            intent.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        }
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        idle();
    }

    /** On the car selection screen: joins the OBD adapter's Wi-Fi and starts a ride. */
    public static void startRide(MainActivity main, String lastName) {
        wifi("OBDII-Car");
        type(main, R.id.endUserFirstName, "Riya");
        type(main, R.id.endUserLastName, lastName);
        type(main, R.id.endUserEmail, "riya@rider.example");
        type(main, R.id.endUserPhone, "555-0100");
        main.findViewById(R.id.start_ride).performClick();
        waitFor(() -> shown(main, DriveViewController.class) != null);
    }

    /** Rows of a provider table, each as column=value text. */
    public static java.util.List<String> rows(android.net.Uri table) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock, running what falls due on the main thread. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main thread until the condition holds, while background threads work. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        await(condition, 20000, 0);
    }

    /** Runs the main thread, moving the clock clockStep at a time, until the condition holds. */
    private static void await(java.util.function.BooleanSupplier condition, long timeoutMillis, long clockStep) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idleFor(clockStep);
            try {
                Thread.sleep(Math.max(20, clockStep));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons, fields and labels, an empty field's [hint]), top to bottom. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextInputLayout) { // it takes its field's hint and draws it as the label
            TextInputLayout layout = (TextInputLayout) view;
            if (layout.getEditText().length() == 0 && layout.getHint() != null) out.append('[').append(layout.getHint()).append("]\n");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) out.append(text.getText()).append('\n');
            else if (text.getHint() != null) out.append('[').append(text.getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the whole window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
