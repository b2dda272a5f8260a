/*
 * Holds the server's message text, which the response models here extend.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

public class BaseResponseModel {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
