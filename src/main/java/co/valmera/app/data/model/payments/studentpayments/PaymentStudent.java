/*
 * Carries a student's id, name and picture link between screens in a Parcel. All three fields are
 * final, so a copy never changes.
 */
package co.valmera.app.data.model.payments.studentpayments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The student whose payments StudentPaymentDetailsActivity shows (its PARAM_STUDENT).
 */
public class PaymentStudent implements Parcelable {
    private final int studentId;
    private final String name;
    private final String imageUrl;

    public PaymentStudent(int studentId, String name, String imageUrl) {
        this.studentId = studentId;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentId);
        dest.writeString(name);
        dest.writeString(imageUrl);
    }

    public static final Creator<PaymentStudent> CREATOR = new Creator<PaymentStudent>() {
        @Override
        public PaymentStudent createFromParcel(Parcel in) {
            // Java evaluates these arguments left to right, so readInt, readString and readString
            // take the id, name and image link in the order writeToParcel wrote them. Swapping the
            // two strings in either place would mix up the name and the image.
            return new PaymentStudent(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public PaymentStudent[] newArray(int size) {
            return new PaymentStudent[size];
        }
    };
}
