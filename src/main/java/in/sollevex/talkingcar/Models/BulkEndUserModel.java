/*
 * Collects CustomerEndRideModel records in one list, which the constructor starts empty rather
 * than null.
 */
package in.sollevex.talkingcar.Models;

import java.util.ArrayList;
import java.util.List;

public class BulkEndUserModel {
    public List<CustomerEndRideModel> customers;

    public BulkEndUserModel() {
        customers = new ArrayList<>();
    }
}
