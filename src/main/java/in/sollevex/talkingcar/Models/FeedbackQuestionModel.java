/*
 * Describes one company feedback question with up to five answer texts.
 */
package in.sollevex.talkingcar.Models;

public class FeedbackQuestionModel {
    public int id, company_id, status;
    public String question, answer1, answer2, answer3, answer4, answer5;
}
