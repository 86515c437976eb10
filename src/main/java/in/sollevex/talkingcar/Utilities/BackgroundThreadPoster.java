package in.sollevex.talkingcar.Utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundThreadPoster {

    //// Hides the ExecutorService from all other classes
    private final ExecutorService mBackgroundExecutor;

    public BackgroundThreadPoster() {
        // A cached pool starts a new thread when none is idle, so posted commands never wait
        // behind each other.
        mBackgroundExecutor = Executors.newCachedThreadPool();
    }

    /**
     * Executes the passed in command on a background thread
     *
     * @param command to execute on a background thread
     */
    public void post(final Runnable command) {
        mBackgroundExecutor.execute(command);
    }
}
