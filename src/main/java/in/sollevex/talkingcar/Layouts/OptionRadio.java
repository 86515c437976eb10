package in.sollevex.talkingcar.Layouts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;

/**
 * One answer option of a feedback question, carrying its 1-based position among the answers.
 */
public class OptionRadio extends AppCompatRadioButton {
    private int opId;

    public OptionRadio(Context context, int textColor, int opId) {
        super(context);
        this.opId = opId;
        // QuestionLayout sets the text colour; the circle takes it too, as the salutation buttons
        // on car selection. An unset colour (0) keeps the theme's.
        if (textColor != 0) {
            setSupportButtonTintList(ColorStateList.valueOf(textColor));
        }
    }

    public int getOpId() {
        return opId;
    }
}
