/*
 * Robolectric tests of the feedback form shown after a drive. feedbackScreen reuses DriveTest to
 * drive and end a ride, then waits until both questions are built. Answers are chosen by clicking
 * the OptionRadio with the wanted text, and results are read from the rider row through
 * DriveTest.rider. The tests cover submitting, refusing an incomplete form, and skipping.
 */
package in.sollevex.talkingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.sollevex.talkingcar.Controllers.CarSelectorViewController;
import in.sollevex.talkingcar.Controllers.FeedbackViewController;
import in.sollevex.talkingcar.Layouts.OptionRadio;
import in.sollevex.talkingcar.Layouts.QuestionLayout;

/** The feedback screen after a drive, for a company with feedback on. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @After
    public void closeApp() {
        Host.finish();
    }

    private static MainActivity feedbackScreen() throws Exception {
        MainActivity main = DriveTest.driving("demo@dealer.example", "drive123");
        Host.ttsReady();
        DriveTest.endDrive(main);
        // Waits for both the fragment and its two question layouts, which are added after the
        // screen first shows.
        Host.waitFor(() -> Host.shown(main, FeedbackViewController.class) != null
                && ((LinearLayout) main.findViewById(R.id.questionsLinear)).getChildCount() == 2);
        return main;
    }

    private static QuestionLayout question(MainActivity main, int index) {
        // The children of questionsLinear are the QuestionLayouts, in question order.
        return (QuestionLayout) ((LinearLayout) main.findViewById(R.id.questionsLinear)).getChildAt(index);
    }

    /** Taps the option with this text. */
    private static void answer(MainActivity main, int question, String option) {
        // A QuestionLayout holds the question text at child 0 and, at child 1, a LinearLayout
        // whose first child is the RadioGroup of options.
        RadioGroup options = (RadioGroup) ((LinearLayout) question(main, question).getChildAt(1)).getChildAt(0);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((OptionRadio) options.getChildAt(i)).getText().toString().equals(option)) {
                options.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no option has this text, rather than leaving the question
        // unanswered.
        throw new AssertionError("no option " + option);
    }

    @Test
    public void submittedAnswersAreStoredAndThanked() throws Exception {
        MainActivity main = feedbackScreen();
        TextToSpeech tts = Host.ttsReady();
        assertEquals("Q1: How was the ride comfort?", ((TextView) question(main, 0).getChildAt(0)).getText().toString());
        assertEquals("Q2: Would you buy this car?", ((TextView) question(main, 1).getChildAt(0)).getText().toString());
        RadioGroup second = (RadioGroup) ((LinearLayout) question(main, 1).getChildAt(1)).getChildAt(0);
        assertEquals(4, second.getChildCount()); // the empty answer gets no option
        answer(main, 0, "Excellent");
        answer(main, 1, "Maybe");
        Host.screenshot(main, new File("target/screens/feedback.png"));

        // Both questions are answered, so the submit goes through.
        main.findViewById(R.id.submit_feed).performClick();
        Host.waitFor(() -> Host.shown(main, CarSelectorViewController.class) != null);
        assertEquals("Thank you for your feedback. Drive safe!", shadowOf(tts).getLastSpokenText());
        String rider = DriveTest.rider();
        assertTrue(rider, rider.contains("feedback_status=1 "));
        // Answers are stored as JSON keyed by question id, each value being the chosen option's
        // 1-based position: Excellent is option 4 of question 12, and Maybe is option 2 of
        // question 15.
        assertTrue(rider, rider.contains("feedback_data={\"12\":4,\"15\":2} "));
    }

    @Test
    public void anUnansweredQuestionKeepsTheForm() throws Exception {
        MainActivity main = feedbackScreen();
        answer(main, 0, "Good");
        main.findViewById(R.id.submit_feed).performClick();
        Host.idle();
        // Only one of the two questions is answered, so the form refuses the submit.
        assertEquals("Please Answer all the Questions", ShadowToast.getTextOfLatestToast());
        // Both buttons stay enabled after the refusal, so the rider can finish answering or skip.
        assertTrue(main.findViewById(R.id.submit_feed).isEnabled());
        assertTrue(main.findViewById(R.id.skip_feed).isEnabled());
        assertTrue(Host.shown(main, FeedbackViewController.class) != null);
    }

    @Test
    public void skipReturnsToCarSelectionWithoutFeedback() throws Exception {
        MainActivity main = feedbackScreen();
        main.findViewById(R.id.skip_feed).performClick();
        Host.waitFor(() -> Host.shown(main, CarSelectorViewController.class) != null);
        // Skipping never sets feedback_status to 1 in the rider row.
        assertFalse(DriveTest.rider().contains("feedback_status=1 "));
    }
}
