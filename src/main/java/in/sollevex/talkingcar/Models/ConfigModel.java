/*
 * Holds a company's display configuration: ids, layout and trigger settings, colour strings and a
 * nested FeedbackConfigModel. It moves between Android components as a Parcel. The Parcel
 * constructor and writeToParcel walk the same sequence: seven ints, six strings, the nested
 * parcelable, then one final int. A field added to one method must be added to the other at the
 * same position.
 */
package in.sollevex.talkingcar.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigModel implements Parcelable {
    public int id, company_id, user_id, square, status, trigger_time, bluetooth,download_status;
    public String home_icon, text_color, background_color, button_background_color, button_text_color;
    public String error_message_color;
    public FeedbackConfigModel feedback_configuration;


    public ConfigModel() {
    }


    /**
     * Reads trigger_time before status, unlike their declaration order, to mirror writeToParcel.
     * download_status comes last, after the nested configuration.
     */
    protected ConfigModel(Parcel in) {
        id = in.readInt();
        company_id = in.readInt();
        user_id = in.readInt();
        square = in.readInt();
        trigger_time = in.readInt();
        status = in.readInt();
        bluetooth = in.readInt();
        home_icon = in.readString();
        text_color = in.readString();
        background_color = in.readString();
        button_background_color = in.readString();
        button_text_color = in.readString();
        error_message_color = in.readString();
        // Passes FeedbackConfigModel's class loader so the nested object's CREATOR can be found. A
        // null written by writeParcelable comes back as null.
        feedback_configuration = in.readParcelable(FeedbackConfigModel.class.getClassLoader());
        download_status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(company_id);
        parcel.writeInt(user_id);
        parcel.writeInt(square);
        parcel.writeInt(trigger_time);
        parcel.writeInt(status);
        parcel.writeInt(bluetooth);
        parcel.writeString(home_icon);
        parcel.writeString(text_color);
        parcel.writeString(background_color);
        parcel.writeString(button_background_color);
        parcel.writeString(button_text_color);
        parcel.writeString(error_message_color);
        // writeParcelable records the nested object's class name before its fields, and
        // readParcelable needs that name to rebuild it.
        parcel.writeParcelable(feedback_configuration,i);
        parcel.writeInt(download_status);
    }

    public static final Creator<ConfigModel> CREATOR = new Creator<ConfigModel>() {
        @Override
        public ConfigModel createFromParcel(Parcel in) {
            return new ConfigModel(in);
        }

        @Override
        public ConfigModel[] newArray(int size) {
            return new ConfigModel[size];
        }
    };
}
