/*
 * Pairs a success string with a list of feedback questions.
 */
package in.sollevex.talkingcar.Models;

import java.util.List;

public class FeedbackDetailsModel {
    public String success;
    public List<FeedbackQuestionModel> details;
}
