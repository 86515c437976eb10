/*
 * Carries a user id with the old, new and confirmation passwords for a password change.
 */
package in.sollevex.talkingcar.Models;

public class ChangePassModel {
    public int user_id;
    public String old_password,new_password,confirm_password;
}
