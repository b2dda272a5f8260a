/*
 * Gson fills the envelope fields plus the contacts saved, the users added and any refusals. Both
 * lists start empty, so an absent key yields an empty list, but a JSON null replaces the list with
 * null.
 */
package co.valmera.app.data.model.student;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.StudentBaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The answer to adding contacts: those added, and those refused (errors, null when none were).
 */
public class AddContactsResponse extends BaseResponseModel {
    @SerializedName("data")
    private ArrayList<StudentBaseModel> data = new ArrayList<>();
    @SerializedName("addedUsers")
    private ArrayList<NameId> addedUsers = new ArrayList<>();
    /**
     * There is no initializer, so this is null when nothing was refused; check it before calling
     * getErrorList.
     */
    @SerializedName("errors")
    private StudentErrorModel errors;

    public ArrayList<StudentBaseModel> getData() {
        return data;
    }

    public ArrayList<NameId> getAddedUsers() {
        return addedUsers;
    }

    public StudentErrorModel getErrors() {
        return errors;
    }
}
