/*
 * Carries the name, email, company name and password for a new registration.
 */
package in.sollevex.talkingcar.Models;

public class NewRegModel {
    public String name, email, company_name, password;
}
