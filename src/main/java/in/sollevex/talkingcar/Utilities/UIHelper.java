/*
 * Recolors a TextInputLayout's floating label and its error text by writing private fields through
 * reflection, then invoking its private updateLabelState(true) so the label redraws with the new
 * colors. Each color is wrapped in a ColorStateList over a single empty state set, which matches
 * every view state, so the label keeps one color whether focused or not. Any reflection or cast
 * failure is caught and printed, and fields already set before the failure keep their new values.
 */
package in.sollevex.talkingcar.Utilities;

import android.content.res.ColorStateList;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UIHelper {

    public static void setColor(TextInputLayout textLayout, int focusedTColor,int errorTColor) {
        try {

            Class<?> clazz = textLayout.getClass();
            // getDeclaredField searches only the class it is called on, not its superclasses, so
            // this lookup on the runtime class finds the field only when textLayout is exactly a
            // TextInputLayout.
            Field fFocusedTextColor = clazz.getDeclaredField("mFocusedTextColor");
            fFocusedTextColor.setAccessible(true);

            int[][] states = new int[][]{
                    new int[]{}
            };
            int[] colors = new int[]{
                    focusedTColor
            };
            int[] errorColors = new int[]{
                    errorTColor
            };
            ColorStateList myList = new ColorStateList(states, colors);
            ColorStateList myErrorList = new ColorStateList(states, errorColors);
            fFocusedTextColor.set(textLayout, myList);

            Field fDefaultTextColor = TextInputLayout.class.getDeclaredField("mDefaultTextColor");
            fDefaultTextColor.setAccessible(true);
            // The focused and default label colors both get the same list, so the label color does
            // not change with focus.
            fDefaultTextColor.set(textLayout,myList);

            Field fErrorView = TextInputLayout.class.getDeclaredField("mErrorView");
            fErrorView.setAccessible(true);
            TextView mErrorView = (TextView) fErrorView.get(textLayout);

            // Declared in TextView; the error view's runtime class is a subclass.
            Field fCurTextColor =TextView.class.getDeclaredField("mCurTextColor");
            fCurTextColor.setAccessible(true);
            fCurTextColor.set(mErrorView, errorTColor);

            mErrorView.setTextColor(errorTColor);

            Method method = textLayout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
            method.setAccessible(true);
            method.invoke(textLayout, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
