/*
 * Checks the first screen after launch: once Host has played the splash to its end, the login
 * fragment must be there, with its Login button disabled.
 */
package in.sollevex.talkingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.sollevex.talkingcar.Controllers.LoginViewController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void closeApp() {
        Host.finish();
    }

    /** Also the README's start command: prints the screen and writes target/screens/start.png. */
    @Test
    public void splashVideoEndsOnTheLoginForm() throws Exception {
        MainActivity main = Host.launch();
        // findFragmentByTag only checks that the fragment was added; Host.shown would also require
        // it to be visible.
        assertNotNull(main.getFragmentManager().findFragmentByTag(LoginViewController.class.getSimpleName()));
        Button login = main.findViewById(R.id.login);
        assertFalse(login.isEnabled());
        assertEquals("Login", login.getText().toString());
        // The screen text and the PNG are left for a person to look at; neither is asserted.
        System.out.println("On screen:\n" + Host.screenText(main));
        Host.screenshot(main, new File("target/screens/start.png"));
    }
}
