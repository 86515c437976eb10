/*
 * Decides which configured auto trigger should fire for the latest vehicle reading.
 * addAutoTriggers must run first to load the triggers and rebuild the static autoTriggerTypes
 * list. CheckConditions then walks the triggers in list order and returns the first one whose type
 * isn't in playedTriggerTypes and whose condition checkConditionByTrigger finds met. Each check
 * also records the current acceleration in a short time-stamped history, which the acceleration
 * and braking types integrate into a speed change. Types other than 1 and 2 only fire once every
 * earlier-stage type that is configured has also been played.
 */
package in.sollevex.talkingcar.Managers;

import android.os.SystemClock;
import android.util.Log;

import in.sollevex.talkingcar.Models.CarAttributes;
import in.sollevex.talkingcar.Models.TriggersModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionsManager {

    private static final String TAG = "Conditions";
    /**
     * Wait, in milliseconds, after the first qualifying engine reading before type 1 may fire.
     */
    long mbluetoothTime = 0;
    List<TriggersModel> autoTriggers;
    List<TriggersModel> playedAutoTriggers;
    /**
     * Acceleration samples keyed by elapsedRealtime milliseconds; two samples taken in the same
     * millisecond share a key, so the later one replaces the earlier.
     */
    Map<Long, Double> acceldata = new HashMap<>();
    /**
     * Start times in elapsedRealtime milliseconds, where 0 means no timing is running.
     */
    long lastIgnitionTime = 0;
    long lastAccelTime = 0;
    long lastBrakeTime = 0;
    long lastNVHTime = 0;
    /**
     * Static, so every instance shares these lists, and each new instance's constructor empties
     * them.
     */
    public static List<Integer> autoTriggerTypes;
    public static List<Integer> playedTriggerTypes;

    /**
     * Takes the delay in seconds, so 5 becomes 5000 ms.
     */
    public ConditionsManager(long mbluetoothTime) {
        this.mbluetoothTime = mbluetoothTime * 1000;
        playedTriggerTypes = new ArrayList<>();
        autoTriggerTypes = new ArrayList<>();
    }

    /**
     * Replaces the stored triggers with the contents of t, and the shared autoTriggerTypes list
     * with their types.
     */
    public void addAutoTriggers(List<TriggersModel> t) {
        // Created on first use, so autoTriggers stays null until this runs, and CheckConditions
        // throws if called before it.
        if (autoTriggers == null) {
            autoTriggers = new ArrayList<>();
        }

        autoTriggers.clear();
        autoTriggers.addAll(t);
        autoTriggerTypes.clear();

        for (
                TriggersModel m1 : autoTriggers)

        {
            autoTriggerTypes.add(m1.auto_trigger_type);
        }
    }

    /**
     * Only the first match in list order is returned, so other matching triggers wait for a later
     * call; returns null when no unplayed trigger matches.
     */
    public TriggersModel CheckConditions(CarAttributes carAttributes) {
        for (TriggersModel t : autoTriggers) {
            if (autoTriggerTypes.contains(t.auto_trigger_type)) {
                if (!playedTriggerTypes.contains(t.auto_trigger_type)) {
                    if (checkConditionByTrigger(t, carAttributes)) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs once per trigger checked, so one CheckConditions call may add several samples of the
     * same reading.
     */
    private boolean checkConditionByTrigger(TriggersModel t, CarAttributes carAttributes) {
        acceldata.put(SystemClock.elapsedRealtime(), carAttributes.acceleration);

        // keep only the 7 most recent acceleration samples
        int count = acceldata.size();
        List<Long> list = new ArrayList<Long>(acceldata.keySet());
        Collections.sort(list);
        Log.d(TAG, "vjvj111: " + list);
        // With 9 samples, count - 7 is 2, so the two oldest keys are removed; with 7 or fewer the
        // loop doesn't run.
        for (int i = 0; i < count - 7; i++) {
            acceldata.remove(list.get(i));
        }

        switch (t.auto_trigger_type) {
            case 1:
                // The first qualifying reading only records lastIgnitionTime and returns false,
                // since elapsed time measured from 0 always exceeds the delay. With a 5000 ms
                // delay started at time 100000, type 1 fires on a reading with rpm above 30 after
                // time 105000.
                if (carAttributes.rpm > 30 && SystemClock.elapsedRealtime() - lastIgnitionTime > mbluetoothTime) {
                    if (lastIgnitionTime != 0) {
                        return true;
                    } else {
                        lastIgnitionTime = SystemClock.elapsedRealtime();
                    }
                }
                break;
            case 2:
                // The equality holds when type 1 is both configured and played, or neither, so a
                // configured type 1 must play before type 2 can fire.
                if (carAttributes.speed > 3 && autoTriggerTypes.contains(1) == playedTriggerTypes.contains(1)) {
                    return true;
                }
                break;
            case 7:
                if (autoTriggerTypes.contains(1) == playedTriggerTypes.contains(1)) {
                    if (autoTriggerTypes.contains(2) == playedTriggerTypes.contains(2)) {
                        // setting must hold a whole number, or Integer.parseInt throws; the same
                        // holds for types 6, 4 and 3.
                        if (carAttributes.speed > Integer.parseInt(t.setting)) {
                            return true;
                        }
                    }
                }
                break;
            case 6:
                if (autoTriggerTypes.contains(1) == playedTriggerTypes.contains(1)) {
                    if (autoTriggerTypes.contains(2) == playedTriggerTypes.contains(2)) {
                        if (autoTriggerTypes.contains(7) == playedTriggerTypes.contains(7)) {
                            // Idling means zero speed with the engine turning. Any other reading
                            // resets lastNVHTime, so the setting in seconds must pass without a
                            // break. The first idle reading starts the timer, and a later one
                            // after setting*1000 ms returns true.
                            if (carAttributes.speed == 0 && carAttributes.rpm > 30) {
                                if (SystemClock.elapsedRealtime() - lastNVHTime > Integer.parseInt(t.setting) * 1000) {
                                    if (lastNVHTime != 0) {
                                        return true;
                                    } else{
                                        lastNVHTime = SystemClock.elapsedRealtime();
                                    }
                                }
                            }
                            else{
                                lastNVHTime = 0;
                            }
                        }
                    }
                }
                break;
            case 5:
                if (autoTriggerTypes.contains(1) == playedTriggerTypes.contains(1)) {
                    if (autoTriggerTypes.contains(2) == playedTriggerTypes.contains(2)) {
                        if (autoTriggerTypes.contains(7) == playedTriggerTypes.contains(7)) {
                            if (carAttributes.speed == 0 && carAttributes.rpm == 0) {
                                return true;
                            }
                        }
                    }
                }
                break;
            case 4:
                if (autoTriggerTypes.contains(1) == playedTriggerTypes.contains(1)) {
                    if (autoTriggerTypes.contains(2) == playedTriggerTypes.contains(2)) {
                        if (autoTriggerTypes.contains(7) == playedTriggerTypes.contains(7)) {
                            if (carAttributes.acceleration < 0) {

                                list.clear();
                                List<Long> list1 = new ArrayList<Long>(acceldata.keySet());
                                Collections.sort(list1);
                                double SumAccel = 0;
                                Log.d(TAG, "vjvj: " + list1);
                                // Walks sample pairs from newest back, adding the newer
                                // acceleration times the gap in seconds while the older sample
                                // lies less than 3000 ms before the newest; with 1000 ms spacing
                                // that covers two pairs. With setting 2 the limit is -6, so
                                // samples of -4 give -4 and then -8, firing on the second pair.
                                for (int i = list1.size() - 1; i > 0; i--) {
                                    if (list1.get(list1.size() - 1) - list1.get(i - 1) < 3000L) {

                                        double accel = acceldata.get(list1.get(i));
                                        SumAccel += accel * (list1.get(i) - list1.get(i - 1)) / 1000;
                                        Log.d(TAG, "SumAccel " + SumAccel + " " + acceldata.get(list1.get(i)) + " " + list1.get(i) + " " + list1.get(i - 1));
                                        if (Integer.parseInt(t.setting )* -3 > SumAccel) {
                                                return true;
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case 3:
                if (autoTriggerTypes.contains(1) == playedTriggerTypes.contains(1)) {
                    if (autoTriggerTypes.contains(2) == playedTriggerTypes.contains(2)) {
                        if (autoTriggerTypes.contains(7) == playedTriggerTypes.contains(7)) {
                            // Needs the current reading at or above setting and the summed change
                            // above three times it; with setting 2, samples of 4 at 1000 ms
                            // spacing give 4 and then 8, passing 6 on the second pair.
                            if (carAttributes.acceleration >= Integer.parseInt(t.setting)) {
                                list.clear();
                                list = new ArrayList<Long>(acceldata.keySet());
                                Collections.sort(list);
                                double SumAccel = 0;
                                Log.d(TAG, "vjvj: " + list);
                                for (int i = list.size() - 1; i > 0; i--) {
                                    if (list.get(list.size() - 1) - list.get(i - 1) < 3000L) {

                                        double accel = acceldata.get(list.get(i));
                                        SumAccel += accel * (list.get(i) - list.get(i - 1)) / 1000;
                                        Log.d(TAG, "SumAccel " + SumAccel + " " + acceldata.get(list.get(i)) + " " + list.get(i) + " " + list.get(i - 1));
                                        if (Integer.parseInt(t.setting) * 3 < SumAccel) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }

}
