/*
 * Builds the end-of-ride feedback screen. It inflates a layout, colours it from a ConfigModel,
 * adds one QuestionLayout row per question, and forwards submit and skip clicks to a listener.
 * setConfig must run before bindQuestions and startEndProcess, because both read mConfig.
 * updateEndUser reads the chosen option from every row and writes a JSON-style id-to-option string
 * into the model given to setEndUser, or returns null if any row is unanswered. startEndProcess
 * then either speaks the configured feedback message or reports a skip to the SpeechManager.
 */
package in.sollevex.talkingcar.Views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.sollevex.talkingcar.Controllers.FeedbackViewController;
import in.sollevex.talkingcar.Layouts.QuestionLayout;
import in.sollevex.talkingcar.Managers.SpeechManager;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Models.CustomerEndRideModel;
import in.sollevex.talkingcar.Models.FeedbackQuestionModel;
import in.sollevex.talkingcar.Models.TriggersModel;
import in.sollevex.talkingcar.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackViewMVCImpl implements FeedbackViewMVC, View.OnClickListener{

    public static final String TAG = "FBMVCImpl";

    private View mRootView;

    private FeedbackButtonsListener mListener;

    private TextView feedbackText;
    private ImageView compLogo;

    private LinearLayout questionsVerticalScroll;

    private Button submitFeed,skipFeed;

    /**
     * Holds the container's width as read once in the constructor; setConfig uses it to size the
     * logo to half that width.
     */
    private int containerWidth;
    private int containerHeight;

    private ConfigModel mConfig;
    private CustomerEndRideModel mEndUser;

    public FeedbackViewMVCImpl(LayoutInflater inflater, ViewGroup container){
        mRootView = inflater.inflate(R.layout.mvc_feedback_view, container,false);

        // getWidth reports the container's current laid-out width, so the logo size depends on the
        // container having been measured before this view is created.
        containerWidth = container.getWidth();

        feedbackText = mRootView.findViewById(R.id.feedback_text);
        compLogo = mRootView.findViewById(R.id.compLogo);

        questionsVerticalScroll = mRootView.findViewById(R.id.questionsLinear);

        submitFeed = mRootView.findViewById(R.id.submit_feed);
        skipFeed = mRootView.findViewById(R.id.skip_feed);

        submitFeed.setOnClickListener(this);
        skipFeed.setOnClickListener(this);
    }

    @Override
    public void setConfig(ConfigModel config) {
        mConfig = config;

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // colour field of the config must hold a valid colour string.
        mRootView.setBackgroundColor(Color.parseColor(mConfig.background_color));

        feedbackText.setTextColor(Color.parseColor(mConfig.text_color));

        // A home_icon that cannot be decoded gives a null bitmap, and no logo is shown.
        Bitmap bmp = BitmapFactory.decodeFile(config.home_icon);
        if (bmp != null) {
            // Keeps the logo's proportions at half the container width. For example, a 400x200
            // bitmap gives aspect 2.0, and with containerWidth 1000 the view becomes 500 wide and
            // 1000/(2*2.0) = 250 high.
            double aspect = (double) bmp.getWidth()/bmp.getHeight();
            compLogo.getLayoutParams().width = containerWidth/2;
            compLogo.getLayoutParams().height = (int)(containerWidth/(2*aspect));
            compLogo.setImageBitmap(bmp);
        }

        submitFeed.setTextColor(Color.parseColor(mConfig.button_text_color));
        skipFeed.setTextColor(Color.parseColor(mConfig.button_text_color));

        submitFeed.setBackgroundColor(Color.parseColor(mConfig.button_background_color));
        skipFeed.setBackgroundColor(Color.parseColor(mConfig.button_background_color));
    }

    @Override
    public ConfigModel getConfig() {
        return mConfig;
    }

    @Override
    public void setListener(FeedbackButtonsListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void bindQuestions(List<FeedbackQuestionModel> questions) {

        for(FeedbackQuestionModel question: questions){

            QuestionLayout que = new QuestionLayout(mRootView.getContext());

            que.setCompanyId(question.company_id);
            que.setQuestionId(question.id);

            // Numbering comes from the rows already in the container, so a second call to
            // bindQuestions continues the count (for example Q4 after three rows) instead of
            // restarting at Q1.
            que.setQuestionText("Q"+(questionsVerticalScroll.getChildCount()+1)+": "+question.question);
            que.setTextColor(Color.parseColor(mConfig.text_color));

            // Null and empty answers are dropped, so the list holds 0 to 5 options in
            // answer1..answer5 order. A blank middle answer shifts later options down one
            // position.
            List<String> options = new ArrayList<>();

            if(question.answer1!=null&&!question.answer1.equals(""))
                options.add(question.answer1);

            if(question.answer2!=null&&!question.answer2.equals(""))
                options.add(question.answer2);

            if(question.answer3!=null&&!question.answer3.equals(""))
                options.add(question.answer3);

            if(question.answer4!=null&&!question.answer4.equals(""))
                options.add(question.answer4);

            if(question.answer5!=null&&!question.answer5.equals(""))
                options.add(question.answer5);


            que.setOptionsText(options);

            Log.d(TAG,"Options: "+options.size());

            questionsVerticalScroll.addView(que);

        }

    }

    @Override
    public void startEndProcess(boolean feedbackGiven, SpeechManager speaker) {
        // On submit, a trigger is built from the config's feedback message fields and spoken. On
        // skip, the speaker is only told that the state changed with FEED_SKIPPED.
        if(feedbackGiven){
            TriggersModel t = new TriggersModel();
            t.trigger_type = FeedbackViewController.FEED_SUBMIT;
            t.auto_trigger_type = FeedbackViewController.FEED_SUBMIT;
            t.message_type = mConfig.feedback_configuration.message_type;
            t.message = mConfig.feedback_configuration.message;
            t.voice = mConfig.feedback_configuration.voice;
            speaker.speak(t);
        }else {
            speaker.notifyStateChanged(true, FeedbackViewController.FEED_SKIPPED, FeedbackViewController.FEED_SKIPPED);
        }
    }

    @Override
    public void setEndUser(CustomerEndRideModel end_user) {
        this.mEndUser = end_user;
    }

    @Override
    public CustomerEndRideModel updateEndUser() {

        // Both buttons are disabled while answers are collected and are re-enabled only on the
        // unanswered path below. On success they stay disabled.
        submitFeed.setAlpha(0.5f);
        submitFeed.setEnabled(false);

        skipFeed.setAlpha(0.5f);
        skipFeed.setEnabled(false);

        // This is set before the answers are checked, so it remains 1 on the model even when the
        // method returns null.
        mEndUser.feedback_status = 1;

        // The JSON text is built by hand. Question ids 7 and 9 answered with options 2 and 3 give
        // {"7":2,"9":3}, and with no rows the result is "{}".
        String dataString = "{";

        for(int i=0;i<questionsVerticalScroll.getChildCount();i++){

            QuestionLayout thisQuestion = (QuestionLayout)questionsVerticalScroll.getChildAt(i);

            int optionval = thisQuestion.getClickedOptionId();

            // A clicked-option id of zero or less counts as unanswered and aborts the whole
            // collection. Because of this, the comma rule below never leaves a trailing comma.
            if(optionval>0){
                dataString+= "\""+thisQuestion.getQuestionId()+"\":"+optionval;

                if(i+1<questionsVerticalScroll.getChildCount())
                    dataString+=",";

            }else{

                submitFeed.setAlpha(1.0f);
                submitFeed.setEnabled(true);

                skipFeed.setAlpha(1.0f);
                skipFeed.setEnabled(true);

                return null;
            }

        }

        dataString+="}";

        Log.d(TAG,"Feedbackvals: "+dataString);

        mEndUser.feedback_data = dataString;

        return mEndUser;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public Bundle getViewState() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the listener, which must be set through setListener before
        // either button can be clicked.
        switch (view.getId()){
            case R.id.skip_feed:
                mListener.onSkipClicked();break;
            case R.id.submit_feed:
                mListener.onSubmitClicked();break;
        }
    }
}
