package in.sollevex.talkingcar.Controllers;

import android.app.Fragment;
import android.os.Bundle;

import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

/**
 * Base of every screen controller. The posters are the application's single pair, so the
 * managers a controller builds share them.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Implemented by the host activity, which swaps the fragment shown in its frame.
     */
    public interface AbstractFragmentCallback {
        void replaceFragment(Class<? extends Fragment> classType, boolean addToBackStack, Bundle args);
    }

    protected MainThreadPoster getMainThreadPoster() {
        return ((AppController) getActivity().getApplication()).getMainThreadPoster();
    }

    protected BackgroundThreadPoster getBackgroundThreadPoster() {
        return ((AppController) getActivity().getApplication()).getBackgroundThreadPoster();
    }
}
