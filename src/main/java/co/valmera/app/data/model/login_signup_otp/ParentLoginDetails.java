/*
 * Reads the parent part of a login reply through Gson: the parent's id, the linked children and
 * the user record.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ParentLoginDetails {
    @SerializedName("parentId")
    private int parentId;
    @SerializedName("children")
    private ArrayList<StudentBaseModel> children;

    public int getParentId() {
        return parentId;
    }

    /**
     * Never null: a parent with no child linked has an empty list.
     */
    public ArrayList<StudentBaseModel> getChildren() {
        // Gson leaves the field null when the key is missing. The list made here is stored, so
        // later calls get and change that same list.
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    @SerializedName("user")
    private UserBaseModel user;

    public UserBaseModel getUser() {
        return user;
    }
}
