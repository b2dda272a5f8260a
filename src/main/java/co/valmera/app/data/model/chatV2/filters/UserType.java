package co.valmera.app.data.model.chatV2.filters;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A batch or course that chats can be filtered by.
 */
public class UserType implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
