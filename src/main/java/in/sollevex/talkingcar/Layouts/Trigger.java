/*
 * Full-width button with 20 px side and 15 px top and bottom margins, meant for a LinearLayout
 * parent, that carries an integer trigger id set and read by the caller, separate from its view
 * id.
 */
package in.sollevex.talkingcar.Layouts;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.widget.LinearLayout;

public class Trigger extends AppCompatButton {
    int triggerId;

    public Trigger(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 15, 20, 15);
        this.setLayoutParams(params);
    }

    public int getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(int triggerId) {
        this.triggerId = triggerId;
    }
}
