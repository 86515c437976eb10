/*
 * Pairs a success string with a list of CarModel entries.
 */
package in.sollevex.talkingcar.Models;

import java.util.List;

public class CarDetailsModel {
    public String success;
    public List<CarModel> details;

}
