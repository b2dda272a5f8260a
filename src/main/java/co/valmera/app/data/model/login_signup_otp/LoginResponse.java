package co.valmera.app.data.model.login_signup_otp;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a verified OTP or a guest login: the session and the user, with the details of the
 * user's type (tutor, student, parent or guest).
 */
public class LoginResponse {
    @SerializedName("userDetails")
    private UserLoginDetails userDetails;
    @SerializedName("tutorDetails")
    private TutorLoginDetails tutorDetails;
    @SerializedName("studentDetails")
    private StudentLoginDetails studentDetails;
    @SerializedName("parentDetails")
    private ParentLoginDetails parentDetails;
    @SerializedName("guestDetails")
    private GuestLoginDetails guestDetails;

    public UserLoginDetails getUserDetails() {
        return userDetails;
    }

    public TutorLoginDetails getTutorDetails() {
        return tutorDetails;
    }

    public StudentLoginDetails getStudentDetails() {
        return studentDetails;
    }

    public ParentLoginDetails getParentDetails() {
        return parentDetails;
    }

    public GuestLoginDetails getGuestDetails() {
        return guestDetails;
    }
}
