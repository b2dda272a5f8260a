package co.valmera.app.data.model.login_signup_otp;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to an OTP request: the session the OTP belongs to, and whether the organisation lets
 * the user type it (1) or only lets it be read from the SMS (0).
 */
public class GenerateOtpResponse {
    @SerializedName("sessionId")
    private long sessionId;
    @SerializedName("isManualOtp")
    private int isManualOtp = 1;

    public long getSessionId() {
        return sessionId;
    }

    public int isManualOtp() {
        return isManualOtp;
    }
}
