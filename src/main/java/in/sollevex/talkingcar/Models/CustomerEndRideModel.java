/*
 * Holds one customer's ride: user, company and car ids, integer fields for ignition, start,
 * acceleration, breaking and eco start-stop, and completion and feedback state. It also holds the
 * customer's title, name, email and phone, and start and end times as text. It is Parcelable, so
 * the Parcel constructor and writeToParcel must read and write the same 21 values in the same
 * order.
 */
package in.sollevex.talkingcar.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerEndRideModel implements Parcelable {
    public int user_id, company_id, car_id, ignition, start, acceleration, breaking, eco_start_stop, completed,
            manual_triggers, feedback_status;
    public String start_time, end_time, title, first_name, last_name, email, feedback_data;
    public long phone;
    public String start_timestamp, end_timestamp;

    /**
     * Defaults the title to "Mr." so a record built in code has one before any name is filled in.
     * The Parcel constructor does not call this and takes the title from the stream instead.
     */
    public CustomerEndRideModel() {
        title = "Mr.";
    }

    /**
     * Reads feedback_status after end_time and before title, not where it is declared, to match
     * the position writeToParcel gives it. phone is a long, so readLong is needed to keep the rest
     * of the stream aligned.
     */
    protected CustomerEndRideModel(Parcel in) {
        user_id = in.readInt();
        company_id = in.readInt();
        car_id = in.readInt();
        ignition = in.readInt();
        start = in.readInt();
        acceleration = in.readInt();
        breaking = in.readInt();
        eco_start_stop = in.readInt();
        completed = in.readInt();
        manual_triggers = in.readInt();
        start_time = in.readString();
        end_time = in.readString();
        feedback_status = in.readInt();
        title = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        email = in.readString();
        phone = in.readLong();
        feedback_data = in.readString();
        start_timestamp = in.readString();
        end_timestamp = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence identical to the Parcel constructor. Swapping any two writes of the
        // same type would silently exchange their values on the other side.
        dest.writeInt(user_id);
        dest.writeInt(company_id);
        dest.writeInt(car_id);
        dest.writeInt(ignition);
        dest.writeInt(start);
        dest.writeInt(acceleration);
        dest.writeInt(breaking);
        dest.writeInt(eco_start_stop);
        dest.writeInt(completed);
        dest.writeInt(manual_triggers);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeInt(feedback_status);
        dest.writeString(title);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(email);
        dest.writeLong(phone);
        dest.writeString(feedback_data);
        dest.writeString(start_timestamp);
        dest.writeString(end_timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerEndRideModel> CREATOR = new Creator<CustomerEndRideModel>() {
        @Override
        public CustomerEndRideModel createFromParcel(Parcel in) {
            return new CustomerEndRideModel(in);
        }

        @Override
        public CustomerEndRideModel[] newArray(int size) {
            return new CustomerEndRideModel[size];
        }
    };
}
