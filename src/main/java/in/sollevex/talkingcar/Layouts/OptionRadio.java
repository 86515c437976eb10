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
        // an unset colour (0) keeps the theme's
        if (textColor != 0) {
            setTextColor(textColor);
            // the circle in the text colour too, as the salutation buttons on car selection
            setSupportButtonTintList(ColorStateList.valueOf(textColor));
        }
    }

    public int getOpId() {
        return opId;
    }
}
