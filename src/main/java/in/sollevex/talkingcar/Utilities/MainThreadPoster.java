package in.sollevex.talkingcar.Utilities;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    private final Handler mMainHandler;

    public MainThreadPoster() {
        // Bound to the main looper, so posted commands run on the UI thread whichever thread calls
        // post.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Executes the passed in command on the main thread
     *
     * @param command to execute on the main thread
     */
    public void post(final Runnable command) {
        mMainHandler.post(command);
    }

}
