/*
 * Gson reads the data object into HomeworkSubmissions through Response, which extends
 * BaseResponseModel. The attachments and students lists start empty, so their getters give an
 * empty list when a key is absent. The getters return the stored lists themselves, so changes a
 * caller makes alter this object.
 */
package co.valmera.app.data.model.homework;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.notices.history.Attachment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A homework as its tutor sees it: its topic, notes and files, and each student's submission.
 */
public class HomeworkSubmissions {
    @SerializedName("name")
    private String name;
    @SerializedName("tutorName")
    private String tutorName;
    @SerializedName("dueDate")
    private String dueDate;
    @SerializedName("notes")
    private String notes;
    @SerializedName("attachments")
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Each entry is one student's row, in the order the server sends them.
     */
    @SerializedName("students")
    private ArrayList<AssignmentStudentInfoModel> students = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getTutorName() {
        return tutorName;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getNotes() {
        return notes;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public ArrayList<AssignmentStudentInfoModel> getStudents() {
        return students;
    }

    public static class Response extends BaseResponseModel {
        @SerializedName("data")
        private HomeworkSubmissions data;

        public HomeworkSubmissions getData() {
            return data;
        }
    }
}
