/*
 * Describes one car trigger with its names, message, voice, icon, status and type codes. Each
 * number is a nullable Integer, and setting is held as a string.
 */
package in.sollevex.talkingcar.Models;

public class TriggersModel {
    public Integer company_id;
    public Integer id;
    public String trigger_name;
    public String display_name;
    public String voice;
    public String message;
    public String icon;
    public Integer message_type;
    public Integer status;
    public Integer trigger_type;
    public Integer auto_trigger_type;
    public String setting;


}
