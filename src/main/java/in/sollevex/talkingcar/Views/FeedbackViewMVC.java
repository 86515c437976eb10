/*
 * Declares the feedback screen's view contract: binding questions, starting the end-of-ride
 * process with a SpeechManager, theming, and carrying the customer model. Button events come back
 * through FeedbackButtonsListener.
 */
package in.sollevex.talkingcar.Views;

import in.sollevex.talkingcar.Managers.SpeechManager;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;
import in.sollevex.talkingcar.Models.FeedbackQuestionModel;

import java.util.List;

public interface FeedbackViewMVC extends ViewMVC {
    void bindQuestions(List<FeedbackQuestionModel> questions);
    void startEndProcess(boolean commandFresh, SpeechManager speechManager);
    ConfigModel getConfig();
    void setConfig(ConfigModel config);
    CustomerEndRideModel updateEndUser();
    void setEndUser(CustomerEndRideModel endUser);
    void setListener(FeedbackButtonsListener listener);

    /**
     * Reports submit, skip and completion of the feedback flow back to the caller.
     */
    public interface  FeedbackButtonsListener {
        void onSubmitClicked();
        void onSkipClicked();
        void onFinished();
    }
}
