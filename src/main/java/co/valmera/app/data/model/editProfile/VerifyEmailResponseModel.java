package co.valmera.app.data.model.editProfile;

import com.google.gson.annotations.SerializedName;

/**
 * Whether an email already belongs to an account, with the server's message about it.
 */
public class VerifyEmailResponseModel {
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("exists")
        private Boolean exists;

        public Boolean getExists() {
            return exists;
        }
    }
}
