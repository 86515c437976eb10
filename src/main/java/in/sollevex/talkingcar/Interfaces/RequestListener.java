package in.sollevex.talkingcar.Interfaces;

import java.text.ParseException;

import org.json.JSONException;

/**
 * Callbacks for one API call. A completion handler may throw JSON or parse errors back to whoever
 * delivers the result.
 */
public interface RequestListener {
    /**
     * Called when api call is started.
     * */
    void onRequestStarted();

    /**
     * Called upon API completion.
     * */
    void onRequestCompleted(Object o) throws JSONException, ParseException;

    /**
     * Called if client received error from server.
     * */
    void onRequestError(int errorCode, String errorMsg);

}
