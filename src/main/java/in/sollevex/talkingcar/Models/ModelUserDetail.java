/*
 * Holds a login result behind getters: a token, user id, success and error text, a user-type flag
 * and a list of company details.
 */
package in.sollevex.talkingcar.Models;

import java.util.List;

public class ModelUserDetail {
    private String token;
    private String success;
    private String user_id;
    private String error;
    private Boolean user_type;
    List<DetailsModel> details;

    /**
     * Sets only token, user_id and details. Built this way, success, error and user_type stay
     * null.
     */
    public ModelUserDetail(String token, String user_id, List<DetailsModel> object) {
        this.token = token;
        this.user_id = user_id;
        this.details = object;
    }

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    public List<DetailsModel> getDetails() {
        return details;
    }

    /**
     * Returns a boxed Boolean, so unboxing a null result into a boolean throws
     * NullPointerException.
     */
    public Boolean getUser_type() {
        return user_type;
    }

    public String getError() {
        return error;
    }

    public String getSuccess() {
        return success;
    }

}
