package in.sollevex.talkingcar.Utilities;

import com.google.gson.Gson;

/**
 * Converts the models to and from JSON by their field names.
 */
public class JsonHelper {

    private static final Gson gson = new Gson();

    public static String jsonify(Object model) {
        return gson.toJson(model);
    }

    public static <T> T objectify(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
