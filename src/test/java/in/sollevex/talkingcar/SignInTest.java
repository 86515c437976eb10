/*
 * Tests sign-in from start to finish in Robolectric. Each test launches the app through Host,
 * which reloads the Backend data, clears the app's static fields and plays the splash; it then
 * fills the login form, clicks login and runs the sync the app requested. Results are read from
 * the fragment shown, from toasts and from views, and Host.finish tears down the launched
 * MainActivity after each test.
 */
package in.sollevex.talkingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;

import in.sollevex.talkingcar.Controllers.CarSelectorViewController;
import in.sollevex.talkingcar.Controllers.FeedbackViewController;
import in.sollevex.talkingcar.Controllers.LoginViewController;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void closeApp() {
        Host.finish();
    }

    @Test
    public void signInDownloadsTheCompanyAndShowsItsCars() throws Exception {
        MainActivity main = Host.launch();
        Host.signIn(main, "demo@dealer.example", "drive123");

        CarSelectorViewController cars = Host.shown(main, CarSelectorViewController.class);
        // Each check reads what the app made of the signed-in account: the car screen's background
        // colour, the logo's width in bitmap pixels and the car models in the spinner, in order.
        assertEquals(Color.parseColor("#0D47A1"), ((ColorDrawable) cars.getView().getBackground()).getColor());
        ImageView logo = main.findViewById(R.id.companyIcon);
        assertEquals(240, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        Spinner spinner = main.findViewById(R.id.carModelSelector);
        assertEquals(2, spinner.getCount());
        assertEquals("Aurora Sedan", spinner.getItemAtPosition(0).toString());
        assertEquals("Boreal SUV", spinner.getItemAtPosition(1).toString());
        System.out.println("On screen:\n" + Host.screenText(main));
        Host.screenshot(main, new File("target/screens/cars.png"));

        // the next start skips the login form
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second MainActivity, opened with no splash or sign-in, must reach the car screen;
        // waitFor idles the main thread until then and fails after 20 seconds.
        Host.waitFor(() -> Host.shown(again, CarSelectorViewController.class) != null);
    }

    @Test
    public void filesThatCannotBeHadLeaveTheScreensWithoutThem() throws Exception {
        MainActivity main = Host.launch();
        // Host.launch has already reloaded Backend's data from its file, so these edits hold only
        // for this test, and they must come before signIn, which receives them through login and
        // car_details.
        JsonObject demo = ReflectionHelpers.<JsonObject>getStaticField(Backend.class, "data")
                .getAsJsonArray("accounts").get(0).getAsJsonObject();
        // a plain http logo that no server answers, and a car image the server does not have
        demo.getAsJsonObject("configurations").addProperty("home_icon", "http://api.example/files/logo.png");
        // This URL reaches Backend, which answers 404 for a file not under its files folder; the
        // test expects that 404 in the latest toast.
        demo.getAsJsonArray("cars").get(0).getAsJsonObject().addProperty("image", "https://api.example/files/gone.png");
        Host.signIn(main, "demo@dealer.example", "drive123");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: Server returned HTTP 404"));
        assertNull(((ImageView) main.findViewById(R.id.companyIcon)).getDrawable());

        Host.startRide(main, "Rao");
        assertNull(((ImageView) main.findViewById(R.id.carIcon)).getDrawable());
        // ttsReady reports SUCCESS to the app's listener on the last TextToSpeech before the ride
        // is ended.
        Host.ttsReady();
        DriveTest.endDrive(main);
        Host.waitFor(() -> Host.shown(main, FeedbackViewController.class) != null);
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        MainActivity main = Host.launch();
        Host.type(main, R.id.email, "demo@dealer.example");
        Host.type(main, R.id.pass, "wrong-one");
        main.findViewById(R.id.login).performClick();
        // Backend answers a wrong password with 401; idle then runs what the failed sync left for
        // the main thread before the toast is read.
        Host.runRequestedSync();
        Host.idle();
        assertEquals("Username or Password is wrong", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.shown(main, LoginViewController.class));
        assertNull(Host.shown(main, CarSelectorViewController.class));
    }
}
