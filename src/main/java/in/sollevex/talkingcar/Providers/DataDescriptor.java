/*
 * Holds the provider's contract constants: the authority, MIME types, one shared UriMatcher and,
 * for each table, a path, two match codes, a content URI and column names. TCarContentProvider
 * gives every incoming URI to URI_MATCHER and switches on the returned code to pick a table, and
 * in getType a MIME type. Each table's directory code is odd and its single-row code is the next
 * even number, both above 100. getType depends on both facts, so a new table must keep that
 * pairing. The root code 99 lets the provider treat the bare authority as its own kind of request.
 */
package in.sollevex.talkingcar.Providers;

import android.content.UriMatcher;
import android.net.Uri;

public class DataDescriptor {
    /**
     * Private, so the class serves only as a holder of static constants and cannot be instantiated
     * from outside.
     */
    private DataDescriptor(){}
    /*
    Provider-wide constants: authority, account type and MIME types.
     */
    public static final String AUTHORITY = "in.sollevex.talkingcar.provider";
    public static  final String ACCOUNT_TYPE = "in.sollevex.talkingcar.account";
    /**
     * Returned by getType for even match codes, which are the single-row patterns such as cars/7.
     */
    public static final String CONTENT_TYPE_ITEM =
            "vnd.android.cursor.item/vnd.talkingcar.app";
    /**
     * Returned by getType for odd match codes, which are the whole-table patterns such as cars.
     */
    public static final String CONTENT_TYPE_DIR =
            "vnd.android.cursor.dir/vnd.talkingcar.app";
    private static final Uri BASE_URI =
            Uri.parse("content://" + AUTHORITY);


    /**
     * Code for the authority with no path; being at or below 100, getType rejects it, while delete
     * routes it to the database helper's onLogout.
     */
    public static final  int PATH_MATCH = 99;
    /**
     * Built once during class initialization and shared by every provider method; URIs fitting no
     * registered pattern match as NO_MATCH (-1).
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Registers the root plus a table pattern and a single-row pattern for each of the seven
     * tables, 15 entries in all; "#" matches only a numeric segment, so triggers gives 105,
     * triggers/12 gives 106, and triggers/abc gives NO_MATCH.
     */
    private static UriMatcher buildUriMatcher()
    {
        // NO_MATCH is the code reported for URIs that fit none of the patterns added below.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, null, PATH_MATCH);
        matcher.addURI(AUTHORITY, SalesUser.PATH, SalesUser.PATH_MATCH);
        matcher.addURI(AUTHORITY, SalesUser.PATH_FOR_ID, SalesUser.PATH_ID_MATCH);
        matcher.addURI(AUTHORITY, CarDetails.PATH, CarDetails.PATH_MATCH);
        matcher.addURI(AUTHORITY, CarDetails.PATH_FOR_ID, CarDetails.PATH_ID_MATCH);
        matcher.addURI(AUTHORITY, Triggers.PATH, Triggers.PATH_MATCH);
        matcher.addURI(AUTHORITY, Triggers.PATH_FOR_ID, Triggers.PATH_ID_MATCH);
        matcher.addURI(AUTHORITY, TriggerTypes.PATH, TriggerTypes.PATH_MATCH);
        matcher.addURI(AUTHORITY, TriggerTypes.PATH_FOR_ID, TriggerTypes.PATH_ID_MATCH);
        matcher.addURI(AUTHORITY, AutoTriggerTypes.PATH, AutoTriggerTypes.PATH_MATCH);
        matcher.addURI(AUTHORITY, AutoTriggerTypes.PATH_FOR_ID, AutoTriggerTypes.PATH_ID_MATCH);
        matcher.addURI(AUTHORITY, EndUser.PATH, EndUser.PATH_MATCH);
        matcher.addURI(AUTHORITY, EndUser.PATH_FOR_ID, EndUser.PATH_ID_MATCH);
        matcher.addURI(AUTHORITY, FeedbackQuestions.PATH, FeedbackQuestions.PATH_MATCH);
        matcher.addURI(AUTHORITY, FeedbackQuestions.PATH_FOR_ID, FeedbackQuestions.PATH_ID_MATCH);
        return matcher;
    }

    /* Each nested class describes one table: its path, the matcher codes for the
       table and for a single row (PATH_FOR_ID), its content URI, and its column
       names in Cols.
     */
    public static class SalesUser
    {
        /**
         * PATH also equals the SQLite table name that the provider writes as a literal, so
         * renaming one without the other breaks routing.
         */
        public static final String PATH = "salesusers";
        public static final String PATH_FOR_ID = "salesusers/#";
        /**
         * Odd table code paired with the even row code 102; getType takes the MIME type from this
         * parity.
         */
        public static final int PATH_MATCH = 101;
        public static final int PATH_ID_MATCH = 102;
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath(PATH).build();
        public static class Cols
        {
            /**
             * Named _id, the key column name that Android's CursorAdapter expects in a cursor.
             */
            public static final String ID = "_id";
            public static final String COLUMN_NAME = "name";
            public static final String COLUMN_COMPNAME = "company_name";
            public static final String COLUMN_USERID = "user_id";
            public static final String COLUMN_COMPID = "comp_id";
            public static final String COLUMN_SQUARE = "square";
            public static final String COLUMN_EMAIL = "EMAIL";
            public static final String COLUMN_TOKEN = "token";
            public static final String COLUMN_STATUS = "status";
            public static final String COLUMN_FEEDBACK = "feedback";
            public static final String COLUMN_FEEDVOICE = "feedback_voice";
            public static final String COLUMN_FEEDMESSAGE = "feedback_message";
            public static final String COLUMN_FEEDMESSTYPE = "feedback_message_type";
            public static final String COLUMN_HOMEICON = "home_icon";
            public static final String COLUMN_TEXTCOLOR = "text_color";
            public static final String COLUMN_BACKCOLOR = "background_color";
            public static final String COLUMN_ERRORCOLOR = "error_message_color";
            public static final String COLUMN_BTNTEXTCOLOR = "button_text_color";
            public static final String COLUMN_BTNBACKCOLOR = "button_background_color";
            public static final String COLUMN_CARSALLOWED = "car_allowed";
            public static final String COLUMN_CAREDIT = "car_edit";
            public static final String COLUMN_USERSSALLOWED = "users_allowed";
            public static final String COLUMN_DOWNLOADSTATUS = "download_status";
            public static final String COLUMN_BLUETOOTH = "bluetooth";
            public static final String COLUMN_FEEDSTAT = "feedback_status";
            public static final String COLUMN_TRIGTIME = "trigger_time";
            public static final String COLUMN_CARDELETE = "car_delete";

        }
    }

    public static class FeedbackQuestions
    {
        public static final String PATH = "feedback_questions";
        public static final String PATH_FOR_ID = "feedback_questions/#";
        /**
         * Registered with the matcher, but the provider serves this table only in query and
         * insert; update throws for it and delete leaves it untouched.
         */
        public static final int PATH_MATCH = 113;
        public static final int PATH_ID_MATCH = 114;
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath(PATH).build();
        public static class Cols
        {
            public static final String ID = "_id";
            public static final String COLUMN_QID = "question_id";
            public static final String COLUMN_QUESTION = "question";
            public static final String COLUMN_COMPID = "comp_id";
            public static final String COLUMN_STATUS = "status";
            public static final String COLUMN_ANSWER1 = "answer1";
            public static final String COLUMN_ANSWER2 = "answer2";
            public static final String COLUMN_ANSWER3 = "answer3";
            public static final String COLUMN_ANSWER4 = "answer4";
            public static final String COLUMN_ANSWER5 = "answer5";

        }
    }

    public static class CarDetails
    {
        public static final String PATH = "cars";
        public static final String PATH_FOR_ID = "cars/#";
        /**
         * 103 covers the whole table and 104 covers cars/<id>; only 103 reaches the table in the
         * provider's switches.
         */
        public static final int PATH_MATCH = 103;
        public static final int PATH_ID_MATCH = 104;
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath(PATH).build();
        public static class Cols
        {
            public static final String ID="_id";
            public static final String COLUMN_CARID="car_id";
            public static final String COLUMN_COMPID="comp_id";
            public static final String COLUMN_CAR="car";
            public static final String COLUMN_STATUS="status";
            public static final String COLUMN_IMAGE="image";
            public static final String COLUMN_DRIVESTATUS="drive_ride";

        }
    }

    public static class Triggers
    {
        public static final String PATH = "triggers";
        public static final String PATH_FOR_ID = "triggers/#";
        public static final int PATH_MATCH = 105;
        public static final int PATH_ID_MATCH = 106;
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath(PATH).build();
        public static class Cols
        {
            public static final String ID ="_id";
            public static final String COLUMN_TRIGID="trigger_id";
            public static final String COLUMN_CARID="car_id";
            public static final String COLUMN_COMPID="comp_id";
            /**
             * The trigger's name is stored in a column called "trigger", unlike the type tables,
             * which use "name".
             */
            public static final String COLUMN_NAME="trigger";
            public static final String COLUMN_TYPE="trigger_type";
            public static final String COLUMN_MESGTYPE="message_type";
            public static final String COLUMN_AUTO_TYPE="auto_trigger_type";
            public static final String COLUMN_MESSAGE="message";
            public static final String COLUMN_SPEECH="speech";
            public static final String COLUMN_STATUS="status";
            public static final String COLUMN_SETTING="setting";
            public static final String COLUMN_DISPNAME="display_name";
            public static final String COLUMN_ICON="icon";

        }
    }

    public static class TriggerTypes
    {
        public static final String PATH = "triggertypes";
        public static final String PATH_FOR_ID = "triggertypes/#";
        /**
         * 107 and 108 follow the same odd/even rule; query, insert and update handle 107, and
         * delete ignores it.
         */
        public static final int PATH_MATCH = 107;
        public static final int PATH_ID_MATCH = 108;
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath(PATH).build();
        public static class Cols
        {
            public static final String ID="_id";
            public static final String COLUMN_TRIGID="trigger_id";
            public static final String COLUMN_NAME="name";
            public static final String COLUMN_STATUS="status";

        }
    }

    public static class AutoTriggerTypes
    {
        public static final String PATH = "autotriggertypes";
        public static final String PATH_FOR_ID = "autotriggertypes/#";
        /**
         * Like FeedbackQuestions, this table can be queried and inserted into, but update throws
         * for 109 and delete returns 0.
         */
        public static final int PATH_MATCH = 109;
        public static final int PATH_ID_MATCH = 110;
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath(PATH).build();
        public static class Cols
        {
            public static final String ID="_id";
            public static final String COLUMN_TRIGID="trigger_id";
            public static final String COLUMN_NAME="name";
            public static final String COLUMN_SETTING="setting";
            public static final String COLUMN_STATUS="status";


        }
    }

    public static class EndUser
    {
        public static final String PATH = "endusers";
        public static final String PATH_FOR_ID = "endusers/#";
        /**
         * Apart from SalesUser's 101, this is the only table code for which the provider's delete
         * removes rows.
         */
        public static final int PATH_MATCH = 111;
        public static final int PATH_ID_MATCH = 112;
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath(PATH).build();
        public static class Cols
        {
            public static final String ID="_id";
            public static final String COLUMN_FNAME="first_name";
            public static final String COLUMN_LNAME="last_name";
            public static final String COLUMN_EMAIL="email";
            public static final String COLUMN_TITLE="title";
            public static final String COLUMN_PHONE="phone";
            public static final String COLUMN_COMPID="comp_id";
            public static final String COLUMN_USERID="user_id";
            public static final String COLUMN_CARID="car_id";
            public static final String COLUMN_MANUAL_TRIGGERS="manual_triggers";
            public static final String COLUMN_ECO_START_STOP="eco_start_stop";
            public static final String COLUMN_IGNITION="ignition";
            public static final String COLUMN_BRAKING="braking";
            public static final String COLUMN_ACCELERATION="acceleration";
            public static final String COLUMN_NVH="nvh";
            public static final String COLUMN_STARTTIME="start_time";
            public static final String COLUMN_FIRSTSPEED="first_speed";
            public static final String COLUMN_ENDTIME="end_time";
            public static final String COLUMN_STARTTIMESTAMP="start_timestamp";
            public static final String COLUMN_ENDTIMESTAMP="end_timestamp";
            public static final String COLUMN_FEEDBACK_DATA="feedback_data";
            public static final String COLUMN_FEEDBACK_STATUS="feedback_status";
            public static final String COLUMN_START="start";
            public static final String COLUMN_COMPLETED="completed";
        }
    }
}
