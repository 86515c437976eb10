/*
 * Describes one trigger type by id, status, setting and name.
 */
package in.sollevex.talkingcar.Models;

public class TriggerTypesModel {
    int id, status, setting;
    String name;

}
