/*
 * Holds a feedback message, a voice string, a message type and a feedback flag, and is nested
 * inside ConfigModel's parcel. Its two strings and two ints are written and read in the same
 * order, so both methods must change together.
 */
package in.sollevex.talkingcar.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackConfigModel implements Parcelable {
   public String message, voice;
   public int message_type, feedback;

    public FeedbackConfigModel() {
    }

    /**
     * Reads message, voice, message_type and feedback, mirroring writeToParcel. A mismatch here
     * would also shift ConfigModel's download_status, which is read right after this object.
     */
    protected FeedbackConfigModel(Parcel in) {
        message = in.readString();
        voice = in.readString();
        message_type = in.readInt();
        feedback = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(message);
        parcel.writeString(voice);
        parcel.writeInt(message_type);
        parcel.writeInt(feedback);
    }

    public static final Creator<FeedbackConfigModel> CREATOR = new Creator<FeedbackConfigModel>() {
        @Override
        public FeedbackConfigModel createFromParcel(Parcel in) {
            return new FeedbackConfigModel(in);
        }

        @Override
        public FeedbackConfigModel[] newArray(int size) {
            return new FeedbackConfigModel[size];
        }
    };
}
