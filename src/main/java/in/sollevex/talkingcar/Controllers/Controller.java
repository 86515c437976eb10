package in.sollevex.talkingcar.Controllers;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Hands the application's one Volley queue to code that runs outside the screens, such as the
 * sync adapter.
 */
public class Controller {
    public static RequestQueue mRequestQueue;

    /**
     * Called from AppController.onCreate, after the queue is made.
     */
    public static void init(Context context) {
        mRequestQueue = AppController.queue;
    }
}
