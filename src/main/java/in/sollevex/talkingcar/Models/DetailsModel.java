/*
 * Pairs one CompanyModel with its ConfigModel behind getters; the class itself has no setters.
 */
package in.sollevex.talkingcar.Models;

public class DetailsModel {
    private CompanyModel company;
    private ConfigModel configurations;


    public CompanyModel getCompany() {
        return company;
    }

    public ConfigModel getConfigurations() {
        return configurations;
    }
}
