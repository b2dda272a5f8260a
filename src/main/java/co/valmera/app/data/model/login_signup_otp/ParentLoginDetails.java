package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;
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

    public ArrayList<StudentBaseModel> getChildren() {
        return children;
    }
}
