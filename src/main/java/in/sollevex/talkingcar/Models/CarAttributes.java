/*
 * Groups an acceleration value, held as a double, with whole-number rpm and speed values.
 */
package in.sollevex.talkingcar.Models;

public class CarAttributes {
    public double acceleration;
    public int rpm, speed;
}
