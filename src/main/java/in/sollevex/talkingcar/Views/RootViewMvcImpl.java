/*
 * View-layer object that inflates the root layout once, in its constructor, and hands the same
 * View back on every getRootView call. It keeps no state to save.
 */
package in.sollevex.talkingcar.Views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.sollevex.talkingcar.R;

/**
 * The activity's root: a frame (frame_contents) that holds the current screen's fragment.
 */
public class RootViewMvcImpl implements ViewMVC {

    private View mRootView;

    public RootViewMvcImpl(Context context, ViewGroup container) {
        // Passing container as the root with no attach flag attaches the layout to container, so a
        // non-null container is what gets stored and returned, not the layout's own top view.
        mRootView = LayoutInflater.from(context).inflate(R.layout.mvc_view_root, container);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public Bundle getViewState() {
        // Null, because the frame holds nothing of its own to restore.
        return null;
    }
}
