/*
 * Gson fills the header of a profile. Only imageUrl and isActive have setters, so they are the
 * only values that can change in place after parsing.
 */
package co.valmera.app.data.model.studentprofile;

import com.google.gson.annotations.SerializedName;

/**
 * Who a profile is of: their name, contacts, picture and type, and whether the viewer may edit it
 * (1) or not.
 */
public class MetaData {
    @SerializedName("name")
    private String name;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;
    @SerializedName("type")
    private int type;
    /**
     * userId and studentId are separate ids, each 0 when absent.
     */
    @SerializedName("userId")
    private int userId;
    @SerializedName("studentId")
    private int studentId;
    /**
     * An int flag that defaults to 0 when absent.
     */
    @SerializedName("isActive")
    private int isActive;
    /**
     * A boxed Integer that is null when absent; comparing it with == 1 unboxes it and throws
     * NullPointerException on null, while Integer.valueOf(1).equals(value) does not.
     */
    @SerializedName("hasProfileEditingPermission")
    private Integer hasProfileEditingPermission;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public int getStudentId() {
        return studentId;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public Integer getHasProfileEditingPermission() {
        return hasProfileEditingPermission;
    }
}
