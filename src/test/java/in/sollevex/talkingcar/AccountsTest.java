/*
 * Robolectric tests that drive the account screens through real clicks and typed text. Each test
 * launches the activity through Host and reaches its screen from login, or from the menu after
 * signing in. It then submits the form and checks either the TextInputLayout errors set by local
 * validation or the toast and fragment that follow the server's answer. Successful flows end with
 * a sign-in using the new credentials, so the change is checked against what the server stored,
 * not only against the toast.
 */
package in.sollevex.talkingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.sollevex.talkingcar.Controllers.CarSelectorViewController;
import in.sollevex.talkingcar.Controllers.ChangePassViewController;
import in.sollevex.talkingcar.Controllers.ForgotPassController;
import in.sollevex.talkingcar.Controllers.LoginViewController;
import in.sollevex.talkingcar.Controllers.NewRegViewController;

/** Forgot password, new registration and change password against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs after every test, pass or fail, so the next test's Host.launch does not find this
     * test's app still open.
     */
    @After
    public void closeApp() {
        Host.finish();
    }

    /**
     * Reads the error text of the TextInputLayout with this id; it returns null when no error is
     * set, so a test can tell that a field passed.
     */
    private static String error(MainActivity main, int layout) {
        CharSequence error = ((TextInputLayout) main.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The toast appears only after the server's answer, so the check has to wait instead of
     * reading the latest toast at once, which could be an older one or none.
     */
    private static void awaitToast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Host.idle lets the fragment replacement triggered by the click run before the test asserts
     * which screen is shown.
     */
    private static MainActivity openForgotPassword() {
        MainActivity main = Host.launch();
        main.findViewById(R.id.forgotPass).performClick();
        Host.idle();
        assertNotNull(Host.shown(main, ForgotPassController.class));
        return main;
    }

    @Test
    public void forgotPasswordSendsTheMailForAValidKnownEmail() {
        MainActivity main = openForgotPassword();
        // The domain has no dot-separated part, which Patterns.EMAIL_ADDRESS requires, so the
        // local check sets the error and no request is sent.
        Host.type(main, R.id.email, "demo@dealer");
        main.findViewById(R.id.forgotNext).performClick();
        assertEquals("Not a valid Email", error(main, R.id.emailTextLay));

        Host.type(main, R.id.email, "demo@dealer.example");
        main.findViewById(R.id.forgotNext).performClick();
        awaitToast("Email with Password Sent");
        // Idling after the success toast lets the switch back to login run before it is asserted.
        Host.idle();
        assertNotNull(Host.shown(main, LoginViewController.class));
    }

    @Test
    public void forgotPasswordFailsForAnUnknownUser() {
        MainActivity main = openForgotPassword();
        // This address passes the local check but the server does not know it, so only the failure
        // toast appears and the screen stays.
        Host.type(main, R.id.email, "nobody@dealer.example");
        main.findViewById(R.id.forgotNext).performClick();
        awaitToast("Request Failed");
        assertNotNull(Host.shown(main, ForgotPassController.class));
    }

    private static MainActivity openRegistration() {
        MainActivity main = Host.launch();
        main.findViewById(R.id.newRegister).performClick();
        Host.idle();
        assertNotNull(Host.shown(main, NewRegViewController.class));
        return main;
    }

    /**
     * Fills every field with valid values; the two passwords are equal and seven characters long,
     * above the minimum of six that the length error asks for.
     */
    private static void fillRegistration(MainActivity main, String email) {
        Host.type(main, R.id.regName, "Nia New");
        Host.type(main, R.id.email, email);
        Host.type(main, R.id.pass, "wheels9");
        Host.type(main, R.id.confPass, "wheels9");
        Host.type(main, R.id.regCompanyName, "New Wheels");
    }

    @Test
    public void registrationChecksEveryFieldThenTheNewAccountSignsIn() throws Exception {
        MainActivity main = openRegistration();
        // Only a five-character password is typed, so one click shows all five errors: the empty
        // name, email and company, the short password, and the empty confirmation, which fails the
        // length check too.
        Host.type(main, R.id.pass, "short");
        main.findViewById(R.id.newRegButton).performClick();
        assertEquals("Name is Mandatory", error(main, R.id.nameTextLay));
        assertEquals("Please add a valid email", error(main, R.id.emailTextLay));
        assertEquals("Password must be 6 chars long", error(main, R.id.passTextLay));
        assertEquals("Password must be 6 chars long", error(main, R.id.confPassTextLay));
        assertEquals("Company Name is Mandatory", error(main, R.id.companyNameTextLay));

        fillRegistration(main, "Nia@NewWheels.example");
        // Both passwords are now long enough but differ, so only the match check fails.
        Host.type(main, R.id.confPass, "wheels8");
        main.findViewById(R.id.newRegButton).performClick();
        assertEquals("Passwords do not Match", error(main, R.id.confPassTextLay));
        Host.type(main, R.id.confPass, "wheels9");
        main.findViewById(R.id.newRegButton).performClick();
        awaitToast("Successfully Registered");
        Host.idle();
        assertNotNull(Host.shown(main, LoginViewController.class));

        // Signing in with the lower-cased form of the mixed-case address used to register checks
        // that the account is found regardless of case.
        Host.signIn(main, "nia@newwheels.example", "wheels9");
        // A newly registered company has no cars, so the car model spinner has no entries.
        assertEquals(0, ((Spinner) main.findViewById(R.id.carModelSelector)).getCount());
    }

    @Test
    public void registrationWithATakenEmailFails() {
        MainActivity main = openRegistration();
        // This is the address of the existing account, so the server refuses the registration and
        // the form stays.
        fillRegistration(main, "demo@dealer.example");
        main.findViewById(R.id.newRegButton).performClick();
        awaitToast("Request Failed");
        assertNotNull(Host.shown(main, NewRegViewController.class));
    }

    private static MainActivity openChangePassword() throws Exception {
        MainActivity main = Host.launch();
        Host.signIn(main, "demo@dealer.example", "drive123");
        // shadowOf clicks the options menu item directly, without opening the menu.
        shadowOf(main).clickMenuItem(R.id.changePass);
        Host.idle();
        assertNotNull(Host.shown(main, ChangePassViewController.class));
        return main;
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        MainActivity main = openChangePassword();
        Host.type(main, R.id.oldPass, "drive123");
        Host.type(main, R.id.newPass, "drive456");
        // The confirmation is one character short of the new password, so the mismatch is caught
        // locally before any request is sent.
        Host.type(main, R.id.confirmPass, "drive45");
        main.findViewById(R.id.changePassButton).performClick();
        assertEquals("The new Passwords do not match", error(main, R.id.confirmPassLay));
        Host.type(main, R.id.confirmPass, "drive456");
        main.findViewById(R.id.changePassButton).performClick();
        awaitToast("Password Changed Successfully");
        Host.idle();
        // A successful change lands on car selection, not back on login.
        assertNotNull(Host.shown(main, CarSelectorViewController.class));

        // Logging out and signing in again with the new password checks that the server stored the
        // change.
        shadowOf(main).clickMenuItem(R.id.logOut);
        Host.idle();
        Host.signIn(main, "demo@dealer.example", "drive456");
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        MainActivity main = openChangePassword();
        // Every local check passes here; only the server can tell that the old password is wrong,
        // so the refusal comes back as a toast and the screen stays.
        Host.type(main, R.id.oldPass, "drive999");
        Host.type(main, R.id.newPass, "drive456");
        Host.type(main, R.id.confirmPass, "drive456");
        main.findViewById(R.id.changePassButton).performClick();
        awaitToast("Old Password is Incorrect");
        assertNotNull(Host.shown(main, ChangePassViewController.class));
    }
}
