/*
 * Robolectric tests of the drive screen. Most start with driving, which signs in, starts a ride
 * and waits until the trigger buttons are built. They then use the TextToSpeech from Host.ttsReady
 * and Robolectric's media player shadow to run messages, and read the rider row to see what the
 * drive recorded. Auto triggers come from an OBD adapter reached after Host.wifi joins the
 * adapter's network; one test serves that adapter itself on a local socket, to send a short reply
 * and then close the connection. ConditionsManager is also tested directly, and FeedbackTest
 * reuses driving, rider and endDrive.
 */
package in.sollevex.talkingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import in.sollevex.talkingcar.Controllers.CarSelectorViewController;
import in.sollevex.talkingcar.Controllers.FeedbackViewController;
import in.sollevex.talkingcar.Layouts.Trigger;
import in.sollevex.talkingcar.Managers.ConditionsManager;
import in.sollevex.talkingcar.Models.CarAttributes;
import in.sollevex.talkingcar.Models.TriggersModel;
import in.sollevex.talkingcar.Providers.DataDescriptor;

/** The drive screen: manual triggers, the auto triggers from the OBD adapter, the end of the drive. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    @After
    public void closeApp() {
        Host.finish();
    }

    /**
     * Package-private so FeedbackTest reaches the drive screen the same way; it returns once the
     * triggers layout has at least one child.
     */
    static MainActivity driving(String email, String password) throws Exception {
        MainActivity main = Host.launch();
        Host.signIn(main, email, password);
        Host.startRide(main, "Rao");
        Host.waitFor(() -> ((LinearLayout) main.findViewById(R.id.triggers)).getChildCount() > 0);
        return main;
    }

    /**
     * Collects the triggers layout's children in order; any child that is not a Trigger fails the
     * cast.
     */
    private static List<Trigger> buttons(MainActivity main) {
        LinearLayout layout = main.findViewById(R.id.triggers);
        List<Trigger> buttons = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) buttons.add((Trigger) layout.getChildAt(i));
        return buttons;
    }

    /**
     * These tests start one ride, so row 0 is that ride's rider.
     */
    static String rider() {
        return Host.rows(DataDescriptor.EndUser.CONTENT_URI).get(0);
    }

    @Test
    public void manualTriggersAreSpokenGreyedAndCounted() throws Exception {
        MainActivity main = driving("demo@dealer.example", "drive123");
        TextToSpeech tts = Host.ttsReady();
        assertEquals("Aurora Sedan", ((TextView) main.findViewById(R.id.carName)).getText().toString());
        List<Trigger> buttons = buttons(main);
        // This car has three buttons, the last of them End Drive.
        assertEquals(3, buttons.size());
        assertEquals("End Drive", buttons.get(2).getText().toString());

        buttons.get(0).performClick();
        // A pressed trigger disables itself at once and stays disabled after its message.
        assertFalse(buttons.get(0).isEnabled());
        // the engine starts speaking: the other buttons are disabled until it is done
        for (int i = 0; i < 10 && buttons.get(1).isEnabled(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(buttons.get(1).isEnabled());
        assertEquals("Slide the panoramic sunroof open with the switch above the mirror.", shadowOf(tts).getLastSpokenText());
        // The other buttons come back when speech ends, while the used button stays disabled.
        Host.waitFor(() -> buttons.get(1).isEnabled());
        assertFalse(buttons.get(0).isEnabled());
        // The rider's manual trigger count reaches 1.
        Host.waitFor(() -> rider().contains("manual_triggers=1 "));

        // the audio message plays the downloaded file
        String file = new File(main.getFilesDir(), "music.wav").getAbsolutePath();
        // Registers a 500 ms clip with no preparation delay at the file's path, so the player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(500, 0));
        buttons.get(1).performClick();
        Host.idle();
        assertFalse(buttons.get(2).isEnabled());
        // 600 ms is past the 500 ms duration registered above.
        Host.idleFor(600); // the clip ends
        Host.waitFor(() -> buttons.get(2).isEnabled());
        assertFalse(buttons.get(1).isEnabled());
        // Each played trigger adds one to the count, giving 2 after the audio message.
        Host.waitFor(() -> rider().contains("manual_triggers=2 "));
    }

    @Test
    public void theDriveFiresEachAutoTriggerOnce() throws Exception {
        MainActivity main = driving("demo@dealer.example", "drive123");
        TextToSpeech tts = Host.ttsReady();
        View banner = main.findViewById(R.id.obdStatus);
        // Leaving and then rejoining the adapter's network starts the OBD connection.
        Host.wifi(null);
        Host.wifi("OBDII-Car");
        String[] columns = {"ignition", "start", "acceleration", "braking", "eco_start_stop", "nvh", "first_speed"};
        // Runs until every listed column is 1 in the rider row, allowing up to 120 s for the
        // adapter's readings to meet each trigger's condition.
        Host.runUntil(() -> {
            String row = rider();
            for (String column : columns) if (!row.contains(column + "=1 ")) return false;
            return true;
        }, 120000);
        // The status banner is hidden while the adapter is answering.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // Each auto trigger is spoken once and in this order; a repeat would make the list longer.
        assertEquals(List.of("Welcome Mr. Rao, the engine is running.", "Off we go, the electric steering makes it light.",
                "Cruising smoothly now.", "Feel the turbo pull.", "The disc brakes stop you straight.",
                "Hear how quiet the cabin is at idle.", "The engine stops to save fuel."), spoken);
    }

    @Test
    public void messagesThatFailDoNotStopTheDrive() throws Exception {
        MainActivity main = driving("demo@dealer.example", "drive123");
        TextToSpeech tts = Host.ttsReady();
        List<Trigger> buttons = buttons(main);
        // the speech engine starts an utterance and then fails it
        shadowOf(tts).getUtteranceProgressListener().onStart("DD");
        shadowOf(tts).getUtteranceProgressListener().onError("DD");
        Host.idle();
        Host.waitFor(() -> buttons.get(0).isEnabled() && buttons.get(1).isEnabled());
        buttons.get(0).performClick();
        Host.idle();
        // A trigger still speaks afterwards, so the failed utterance left the screen usable.
        assertEquals("Slide the panoramic sunroof open with the switch above the mirror.", shadowOf(tts).getLastSpokenText());
        Host.waitFor(() -> buttons.get(1).isEnabled());

        // the audio message's file cannot be read
        String file = new File(main.getFilesDir(), "music.wav").getAbsolutePath();
        // Setting this file as the data source now throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("unreadable"));
        buttons.get(1).performClick();
        // The failed clip still re-enables the next button and disables its own.
        Host.waitFor(() -> buttons.get(2).isEnabled());
        assertFalse(buttons.get(1).isEnabled());
    }

    @Test
    public void aReplyCutShortAndAClosedConnectionAreSurvived() throws Exception {
        // an adapter on another address of this machine: its first reply to a poll is cut short,
        // after its second it closes the connection
        String obdHost = System.getProperty("obd.host");
        // Counts the commands that are not AT commands, which is what the server treats as polls.
        AtomicInteger polls = new AtomicInteger();
        // A backlog of 1, since one connection from the app is expected.
        try (ServerSocket adapter = new ServerSocket(35000, 1, InetAddress.getByName("127.0.0.2"))) {
            // The app is pointed at this socket's address through the obd.host property, and the
            // finally block puts the earlier value back.
            System.setProperty("obd.host", "127.0.0.2");
            Thread serving = new Thread(() -> {
                try (Socket car = adapter.accept(); InputStream in = car.getInputStream(); OutputStream out = car.getOutputStream()) {
                    StringBuilder command = new StringBuilder();
                    // Reads byte by byte until the stream ends or two polls have been answered;
                    // leaving the loop closes the socket through try-with-resources.
                    for (int c = in.read(); c != -1 && polls.get() < 2; c = in.read()) {
                        // A carriage return ends a command; line feeds are dropped and every other
                        // byte is collected.
                        if (c != '\r') {
                            if (c != '\n') command.append((char) c);
                            continue;
                        }
                        String cmd = command.toString();
                        command.setLength(0);
                        // The reset command gets a version string, other AT setup commands get OK,
                        // and each other command is a poll, where the first reply is shorter than
                        // the second.
                        String answer = cmd.equals("ATZ") ? "ELM327 v1.5" : cmd.startsWith("AT") ? "OK"
                                : polls.incrementAndGet() == 1 ? "41 0C 0C" : "41 0C 0C 80 0D 00 ";
                        // Each reply ends with two carriage returns and the > prompt that marks
                        // the end of an answer.
                        out.write((answer + "\r\r>").getBytes(StandardCharsets.US_ASCII));
                    }
                } catch (IOException e) {
                    // the app or the test closed it
                }
            });
            serving.start();
            MainActivity main = driving("demo@dealer.example", "drive123");
            View banner = main.findViewById(R.id.obdStatus);
            Host.wifi(null);
            Host.wifi("OBDII-Car");
            // The banner first hides as the connection comes up; after the second poll the server
            // closes the socket, and the banner must show again, so the app survived both problems
            // and reported the loss.
            Host.runUntil(() -> banner.getVisibility() == View.INVISIBLE, 20000);
            Host.runUntil(() -> polls.get() == 2 && banner.getVisibility() == View.VISIBLE, 20000);
        } finally {
            System.setProperty("obd.host", obdHost);
        }
    }

    /**
     * Builds a trigger with trigger_type 1 and the given auto type, and nothing else set.
     */
    private static TriggersModel autoTrigger(int type) {
        TriggersModel trigger = new TriggersModel();
        trigger.trigger_type = 1;
        trigger.auto_trigger_type = type;
        return trigger;
    }

    @Test
    public void newAutoTriggersReplaceTheOldTypes() {
        ConditionsManager conditions = new ConditionsManager(0);
        conditions.addAutoTriggers(List.of(autoTrigger(1), autoTrigger(2)));
        // the car's triggers again, the ignition trigger gone: moving off needs no ignition first
        conditions.addAutoTriggers(List.of(autoTrigger(2)));
        CarAttributes moving = new CarAttributes();
        moving.rpm = 1500;
        moving.speed = 10;
        // Type 2 is returned for a car at 1500 rpm and 10 km/h, so the second call replaced the
        // first list instead of adding to it.
        assertEquals(Integer.valueOf(2), conditions.CheckConditions(moving).auto_trigger_type);
    }

    /**
     * Taps the last trigger, End Drive, and confirms with the positive button of
     * MainActivity.alert.
     */
    static void endDrive(MainActivity main) {
        List<Trigger> buttons = buttons(main);
        buttons.get(buttons.size() - 1).performClick();
        MainActivity.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void endOfDriveLeadsToFeedback() throws Exception {
        MainActivity main = driving("demo@dealer.example", "drive123");
        TextToSpeech tts = Host.ttsReady();
        endDrive(main);
        Host.waitFor(() -> Host.shown(main, FeedbackViewController.class) != null);
        // The end of the drive speaks its thanks and marks the rider completed before feedback is
        // shown.
        assertEquals("Thank you for driving the Aurora Sedan.", shadowOf(tts).getLastSpokenText());
        assertTrue(rider().contains("completed=1 "));
    }

    @Test
    public void endOfDriveWithoutFeedbackReturnsToCarSelection() throws Exception {
        // This account's company has feedback off, so ending the drive goes straight back to car
        // selection.
        MainActivity main = driving("city@dealer.example", "city1234");
        Host.ttsReady();
        endDrive(main);
        Host.waitFor(() -> Host.shown(main, CarSelectorViewController.class) != null);
        assertTrue(rider().contains("completed=1 "));
    }
}
