/*
 * Pairs a command string with a success flag, both supplied to the constructor.
 */
package in.sollevex.talkingcar.Models;

public class CommandStatusModel {
    public String command;
    public boolean status;

    public CommandStatusModel( String command, boolean status) {
        this.command = command;
        this.status = status;
    }
}
