/*
 * Vertical form row showing a question text above an indented group of radio options, with
 * question and company ids kept alongside for the caller. setOptionsText rebuilds a single
 * RadioGroup inside answerOptions and tags each option with its 1-based position in the list.
 * getClickedOptionId reads that position back from the checked button.
 */
package in.sollevex.talkingcar.Layouts;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

public class QuestionLayout extends LinearLayout {
    private TextView question;
    private LinearLayout answerOptions;
    private int questionId, companyId, mTextColor;
    private List<String> optionsText;
    private String questionText;
    private Context mContext;


    public QuestionLayout(Context context) {
        super(context);
        mContext = context;
        LayoutParams paramsFull = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setOrientation(VERTICAL);
        // Margins here are in pixels, not dp; only the question text size is set in dp.
        paramsFull.setMarginStart(30);
        this.setLayoutParams(paramsFull);

        question = new TextView(context);
        question.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        answerOptions = new LinearLayout(context);
        LayoutParams optionParams = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        optionParams.setMarginStart(20);
        answerOptions.setOrientation(VERTICAL);

        this.addView(question);
        this.addView(answerOptions, optionParams);
    }

    public void setOptionsText(List<String> optionsText) {
        this.optionsText = optionsText;
        // Clearing first keeps one RadioGroup as child 0 of answerOptions, which
        // getClickedOptionId relies on.
        answerOptions.removeAllViewsInLayout();
        RadioGroup optionGroup = new RadioGroup(mContext);
        int i = 0;
        for (String option : optionsText) {
            // The counter advances before the empty check, so skipped entries still use up a
            // number: for ["Yes", "", "No"] the two options get ids 1 and 3.
            i++;
            if(option != null && !option.isEmpty()) {
                OptionRadio r = new OptionRadio(mContext, mTextColor, i);
                // This reads mTextColor as it is now, so setTextColor must be called before
                // setOptionsText for the colour to reach the options. Unset (0), the theme's
                // colour stays.
                if(mTextColor != 0)
                    r.setTextColor(mTextColor);
                r.setText(option);
                optionGroup.addView(r);
            }
        }
        answerOptions.addView(optionGroup);
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
        question.setText(questionText);
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        question.setTextColor(textColor);
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getQuestionId() {
        return this.questionId;
    }

    public int getCompanyId() {
        return this.companyId;
    }

    /**
     * Returns 0 when nothing can be read. With no option checked the group reports -1,
     * findViewById returns null and the cast call throws; with no group yet getChildAt(0) is null.
     * Both exceptions are caught.
     */
    public int getClickedOptionId() {
        int opId = 0;
        RadioGroup group = (RadioGroup) answerOptions.getChildAt(0);
        try{
            opId = ((OptionRadio)findViewById(group.getCheckedRadioButtonId())).getOpId();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return opId;
    }
}
