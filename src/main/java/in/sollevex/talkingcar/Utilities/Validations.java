package in.sollevex.talkingcar.Utilities;

import android.util.Patterns;

/**
 * Field checks shared by the login, forgot password, registration and change password forms.
 */
public class Validations {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password must be at least 6 characters long.
     */
    public static boolean isValidPass(String pass) {
        return pass != null && pass.length() >= 6;
    }

    public static boolean doPassesMatch(String pass, String confirmPass) {
        return pass != null && pass.equals(confirmPass);
    }
}
