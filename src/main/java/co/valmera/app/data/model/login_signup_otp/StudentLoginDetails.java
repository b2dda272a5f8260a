/*
 * Reads the student part of a login reply through Gson: the student's id, the user record and the
 * linked parents.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class StudentLoginDetails {
    @SerializedName("studentId")
    private int studentId;
    @SerializedName("parents")
    private ArrayList<UserBaseModel> parents;

    public int getStudentId() {
        return studentId;
    }

    /**
     * No empty list is put in here, so a reply without a parents key gives null.
     */
    public ArrayList<UserBaseModel> getParents() {
        return parents;
    }

    @SerializedName("user")
    private UserBaseModel user;

    public UserBaseModel getUser() {
        return user;
    }
}
