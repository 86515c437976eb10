/*
 * Carries the username for a forgotten-password request.
 */
package in.sollevex.talkingcar.Models;

public class ForgotPassModel {
    public String username;
}
