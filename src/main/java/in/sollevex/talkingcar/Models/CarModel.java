/*
 * Describes one car by its ids, flags, name, image and trigger list, and prints as its name.
 */
package in.sollevex.talkingcar.Models;

import java.util.List;

public class CarModel {
    public Integer id, company_id, status,drive_and_ride;
    public String name, image;
    public List<TriggersModel> trigger;

    @Override
    public String toString() {
        return name;
    }
}
