/*
 * Shows the company's feedback questions after a drive and ends with a return to car selection.
 * Questions are fetched by company id in onCreateView and bound when onQuestionsFetched arrives.
 * Skip, or a submit with every question answered, hands the speech manager to the view to run the
 * closing process; submit also posts the updated end user. The screen leaves when speech reports
 * available and the last auto trigger equals one of the two feedback codes.
 */
package in.sollevex.talkingcar.Controllers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.sollevex.talkingcar.MainActivity;
import in.sollevex.talkingcar.Managers.EndUserManager;
import in.sollevex.talkingcar.Managers.FeedBackQuestionsManager;
import in.sollevex.talkingcar.Managers.SpeechManager;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;
import in.sollevex.talkingcar.Models.FeedbackQuestionModel;
import in.sollevex.talkingcar.Views.FeedbackViewMVC;
import in.sollevex.talkingcar.Views.FeedbackViewMVCImpl;

import java.util.List;

public class FeedbackViewController extends BaseFragment implements FeedBackQuestionsManager.QuestionFetchListener, FeedbackViewMVC.FeedbackButtonsListener, EndUserManager.EndUserManagerListener, SpeechManager.SpeechStateListener {
    public final static String ARG_COMP_CONFIG = "COMPANY_CONFIG";
    public final static String ARG_END_USER = "END_USER";
    /**
     * Codes compared with the last played auto trigger in onStateChange, to tell that the closing
     * speech for submit or skip has finished.
     */
    public final static int FEED_SUBMIT = 237;
    public final static int FEED_SKIPPED = 792;
    public static final String TAG = "DRIVEViewCont";
    EndUserManager endUserManager;
    FeedbackViewMVC mViewMVC;
    FeedBackQuestionsManager feedBackQuestionsManager;
    MainActivity mAct;
    SpeechManager speaker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        feedBackQuestionsManager = new FeedBackQuestionsManager(AppController.mResolver, getMainThreadPoster(), getBackgroundThreadPoster());
        endUserManager = new EndUserManager(AppController.mResolver, getMainThreadPoster(), getBackgroundThreadPoster());
        mViewMVC = new FeedbackViewMVCImpl(inflater, container);
        Bundle args = getArguments();
        // Config and end user are set only when both keys are present.
        if (args.containsKey(ARG_COMP_CONFIG) && args.containsKey(ARG_END_USER)) {
            mViewMVC.setConfig((ConfigModel) args.getParcelable(ARG_COMP_CONFIG));
            mViewMVC.setEndUser((CustomerEndRideModel) args.getParcelable(ARG_END_USER));
        }
        feedBackQuestionsManager.fetchQuestionsByCompanyId(mViewMVC.getConfig().company_id);
        mAct = (MainActivity) getActivity();
        mViewMVC.setListener(this);

        return mViewMVC.getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();
        endUserManager.registerListener(this);
        // The speech manager is rebuilt on every start with a trigger time of 0, and onStop stops
        // it.
        speaker = new SpeechManager(getActivity(), getMainThreadPoster(), getBackgroundThreadPoster(), 0);
        speaker.registerListener(this);
        feedBackQuestionsManager.registerListener(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        endUserManager.unregisterListener(this);
        speaker.unregisterListener(this);
        speaker.onStop();
        feedBackQuestionsManager.unregisterListener(this);

    }

    @Override
    public void onQuestionsFetched(List<FeedbackQuestionModel> questions) {
        Log.d(TAG, "Binding Questions: " + questions.size());
        mViewMVC.bindQuestions(questions);

    }

    @Override
    public void onSkipClicked() {
        mViewMVC.startEndProcess(false, speaker);
    }

    @Override
    public void onSubmitClicked() {
        // The view returns null while any question is unanswered; then nothing is posted and the
        // user is asked to answer all questions.
        CustomerEndRideModel model = mViewMVC.updateEndUser();
        if (model != null) {
            // Passes no trigger and true for this feedback update, unlike the drive screen's
            // calls, which pass false.
            endUserManager.updateEndUser(model, null, true);
            mViewMVC.startEndProcess(true, speaker);
        } else {
            Toast.makeText(getActivity(), "Please Answer all the Questions", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Only the company config is carried to car selection; the end user is not passed on.
     */
    @Override
    public void onFinished() {
        Bundle args = new Bundle(1);
        args.putParcelable(ARG_COMP_CONFIG, mViewMVC.getConfig());
        mAct.replaceFragment(CarSelectorViewController.class, false, args);
    }


    @Override
    public void onEndUserPosted(List<CustomerEndRideModel> customers) {

    }

    @Override
    public void onStateChange(boolean available, int lastPlayedTrigger, int lastPlayedAutoTrigger) {
        Log.d(TAG, "Notified");
        // Leaving waits for speech to finish, so the closing message is heard before car selection
        // replaces this screen; other available callbacks are ignored.
        if (available && (lastPlayedAutoTrigger == FEED_SKIPPED || lastPlayedAutoTrigger == FEED_SUBMIT)) {
            onFinished();
        } else if (!available) {
            Log.d(TAG, "Vals: " + lastPlayedAutoTrigger + " " + lastPlayedTrigger);
        }
    }
}
