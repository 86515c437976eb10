/*
 * Robolectric tests of the car selection screen and the rows it stores. A ride can start only
 * while a Wi-Fi network the app accepts is connected, and starting one stores a rider row through
 * the content provider. Joining a different network uploads the stored riders, and logging out
 * clears the company tables. Rows are read through Host.rows as strings of "column=value " pairs,
 * and Host.wifi switches networks, with null meaning no connection. One test uses
 * WifiBroadcastReceiver directly to check that it reports repeated connected broadcasts only once.
 */
package in.sollevex.talkingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.sollevex.talkingcar.Background.WifiBroadcastReceiver;
import in.sollevex.talkingcar.Controllers.CarSelectorViewController;
import in.sollevex.talkingcar.Controllers.LoginViewController;
import in.sollevex.talkingcar.Providers.DataDescriptor;
import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;
import standin.Backend;

/** The car selection screen: the OBD Wi-Fi gate, starting a ride, the rider upload, log out. */
@RunWith(RobolectricTestRunner.class)
public class CarSelectionTest {

    @After
    public void closeApp() {
        Host.finish();
    }

    /**
     * Signs in as the account whose company has cars, so the test lands on car selection.
     */
    private static MainActivity signedIn() throws Exception {
        MainActivity main = Host.launch();
        Host.signIn(main, "demo@dealer.example", "drive123");
        return main;
    }

    /** New customer, Yes: back on car selection. */
    private static void newCustomer(MainActivity main) {
        main.findViewById(R.id.newCustomer).performClick();
        // The dialog is reached through the static MainActivity.alert; its positive button answers
        // Yes.
        MainActivity.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The return to car selection happens after the click, so the test waits for it rather
        // than asserting at once.
        Host.waitFor(() -> Host.shown(main, CarSelectorViewController.class) != null);
    }

    @Test
    public void startRideStoresTheRiderAndGreetsThem() throws Exception {
        MainActivity main = signedIn();
        // Start ride stays disabled until Host.wifi reports a connection to a network the screen
        // accepts.
        assertFalse(main.findViewById(R.id.start_ride).isEnabled());
        Host.wifi("OBDII-Car");
        assertTrue(main.findViewById(R.id.start_ride).isEnabled());

        Host.startRide(main, "Rao");
        // The greeting is set only after the ride has started, so the test polls for it.
        Host.waitFor(() -> "Hi Mr. Rao!".equals(((TextView) main.findViewById(R.id.welcome)).getText().toString()));
        List<String> riders = Host.rows(DataDescriptor.EndUser.CONTENT_URI);
        // Exactly one rider row is expected; each expected pair below ends in a space, so
        // "car_id=101 " cannot match a longer value such as car_id=1010.
        assertEquals(1, riders.size());
        for (String column : new String[]{"user_id=11 ", "comp_id=7 ", "car_id=101 ", "title=Mr. ", "first_name=Riya ",
                "last_name=Rao ", "email=riya@rider.example ", "phone=5550100 "}) {
            assertTrue(riders.get(0), riders.get(0).contains(column));
        }
        // The start time is filled in when the ride starts, not left null.
        assertFalse(riders.get(0).contains("start_time=null"));
        Host.screenshot(main, new File("target/screens/drive.png"));
    }

    @Test
    public void aRepeatedConnectedBroadcastIsNoDisconnect() {
        Host.launch();
        List<String> heard = new ArrayList<>();
        // The receiver is built here with new posters and is separate from the app's own, so only
        // this listener hears its callbacks.
        WifiBroadcastReceiver receiver = new WifiBroadcastReceiver(new MainThreadPoster(), new BackgroundThreadPoster());
        receiver.registerListener(new WifiBroadcastReceiver.WifiStateListener() {
            @Override
            public void onWifiConnected(String ssid) {
                heard.add("connected");
            }

            @Override
            public void onWifiDisconnected() {
                heard.add("disconnected");
            }
        });
        RuntimeEnvironment.getApplication().registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Android repeats the connected broadcast while it connects
        Host.wifi("OBDII-Car");
        Host.wifi("OBDII-Car");
        // Two connected broadcasts for the same network must give one onWifiConnected and no
        // onWifiDisconnected between them.
        assertEquals(List.of("connected"), heard);
    }

    @Test
    public void emptyLastNameIsRefused() throws Exception {
        MainActivity main = signedIn();
        Host.wifi("OBDII-Car");
        // Start ride is clicked with the rider form left empty.
        main.findViewById(R.id.start_ride).performClick();
        Host.idle();
        assertEquals("Last Name Must not be Empty",
                ((TextInputLayout) main.findViewById(R.id.endUserLastNameLay)).getError().toString());
        assertNotNull(Host.shown(main, CarSelectorViewController.class));
        // The refusal stores nothing in the rider table.
        assertTrue(Host.rows(DataDescriptor.EndUser.CONTENT_URI).isEmpty());
    }

    @Test
    public void anotherWifiUploadsTheStoredRiders() throws Exception {
        MainActivity main = signedIn();
        Host.startRide(main, "Rao");
        newCustomer(main);
        Host.startRide(main, "Sen");
        newCustomer(main);
        // Two rides give two stored rider rows; newCustomer brings car selection back between
        // them.
        assertEquals(2, Host.rows(DataDescriptor.EndUser.CONTENT_URI).size());

        // Dropping the connection and then joining a network that is not the adapter's starts the
        // upload of stored riders.
        Host.wifi(null);
        Host.wifi("HomeNet");
        // the server has the riders; its answer waits on the main thread
        for (long end = System.currentTimeMillis() + 20000; Backend.customers.size() < 2; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        // The riders reach the server in the order they were stored.
        assertEquals("Rao", Backend.customers.get(0).getAsJsonObject().get("last_name").getAsString());
        assertEquals("Sen", Backend.customers.get(1).getAsJsonObject().get("last_name").getAsString());
        // a rider stored meanwhile is not sent yet, and stays
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues das = new ContentValues();
        das.put("user_id", 11);
        das.put("comp_id", 7);
        das.put("car_id", 101);
        das.put("last_name", "Das");
        // This row is inserted before the upload's reply is handled; the row count then falls from
        // three to one, so the reply removes only the uploaded riders and not every row.
        resolver.insert(DataDescriptor.EndUser.CONTENT_URI, das);
        Host.waitFor(() -> Host.rows(DataDescriptor.EndUser.CONTENT_URI).size() == 1);
        assertTrue(Host.rows(DataDescriptor.EndUser.CONTENT_URI).get(0).contains("last_name=Das "));
        // Still two, so the new row was not sent in a second upload.
        assertEquals(2, Backend.customers.size());

        // the provider counts the rows it changes
        das.put("completed", 1);
        // Update and delete each return 1, the single row that the where clause selects with its
        // argument.
        assertEquals(1, resolver.update(DataDescriptor.EndUser.CONTENT_URI, das, "last_name = ?", new String[]{"Das"}));
        assertEquals(1, resolver.delete(DataDescriptor.EndUser.CONTENT_URI, "last_name = ?", new String[]{"Das"}));
    }

    @Test
    public void logOutWipesTheCompanyButKeepsTheRiders() throws Exception {
        MainActivity main = signedIn();
        Host.startRide(main, "Rao");
        newCustomer(main);
        shadowOf(main).clickMenuItem(R.id.logOut);
        Host.idle();
        assertNotNull(Host.shown(main, LoginViewController.class));
        // Logging out empties the sales user, car and trigger tables, while the rider stored
        // before stays.
        assertTrue(Host.rows(DataDescriptor.SalesUser.CONTENT_URI).isEmpty());
        assertTrue(Host.rows(DataDescriptor.CarDetails.CONTENT_URI).isEmpty());
        assertTrue(Host.rows(DataDescriptor.Triggers.CONTENT_URI).isEmpty());
        assertEquals(1, Host.rows(DataDescriptor.EndUser.CONTENT_URI).size());

        // A fresh activity is built after log out and must open on login, not on car selection.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        // Idling, sleeping and idling again gives the new activity's start-up work time to post
        // back before the screen is checked.
        Thread.sleep(200);
        Host.idle();
        assertNotNull(Host.shown(again, LoginViewController.class));
        assertNull(Host.shown(again, CarSelectorViewController.class));
    }
}
