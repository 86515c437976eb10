/*
 * Pairs a success string with a list of trigger types, all package-private.
 */
package in.sollevex.talkingcar.Models;

import java.util.List;

public class TriggerDetailsModel {
    String success;
    List<TriggerTypesModel> details;

}
