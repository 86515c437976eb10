package in.sollevex.talkingcar.Views;

import android.os.Bundle;
import android.view.View;

/**
 * Base interface for all Views in the MVC pattern.
 */

public interface ViewMVC {

    /**
     * Top of the inflated hierarchy, for the host to attach.
     */
    View getRootView();

    /**
     * May be null when the view keeps no state.
     */
    Bundle getViewState();
}
