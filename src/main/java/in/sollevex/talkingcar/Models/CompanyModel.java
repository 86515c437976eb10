/*
 * Holds a company's id, owner id, status, allowance and permission numbers, and its name and
 * email, and can travel between Android components as a Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order. Android rebuilds the object from
 * that stream through CREATOR.
 */
package in.sollevex.talkingcar.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class CompanyModel implements Parcelable {
    public int id, user_id, status, car_allowed, users_allowed, car_edit, car_delete, feedback;
    public String company_name, email, name;

    public CompanyModel() {
    }

    /**
     * Reads eight ints, then three strings, in the order writeToParcel wrote them. Here name comes
     * before email even though the declaration lists email first, so both methods must change
     * together.
     */
    protected CompanyModel(Parcel in) {
        id = in.readInt();
        user_id = in.readInt();
        status = in.readInt();
        car_allowed = in.readInt();
        users_allowed = in.readInt();
        car_edit = in.readInt();
        car_delete = in.readInt();
        feedback = in.readInt();
        company_name = in.readString();
        name = in.readString();
        email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each write here has a matching read at the same position in the Parcel constructor.
        // Inserting a field on one side only shifts every later value, so email would be read into
        // name.
        parcel.writeInt(id);
        parcel.writeInt(user_id);
        parcel.writeInt(status);
        parcel.writeInt(car_allowed);
        parcel.writeInt(users_allowed);
        parcel.writeInt(car_edit);
        parcel.writeInt(car_delete);
        parcel.writeInt(feedback);
        parcel.writeString(company_name);
        parcel.writeString(name);
        parcel.writeString(email);
    }

    public static final Creator<CompanyModel> CREATOR = new Creator<CompanyModel>() {
        @Override
        public CompanyModel createFromParcel(Parcel in) {
            return new CompanyModel(in);
        }

        @Override
        public CompanyModel[] newArray(int size) {
            return new CompanyModel[size];
        }
    };
}
