/*
 * Gson reads one submission into these fields, and Response, which extends BaseResponseModel,
 * carries it under data. Every getter returns its field as read, with no fallback: unlike
 * HomeworkDetail, whose lists start empty, answers and remarksAttachments here stay null when
 * their keys are absent.
 */
package co.valmera.app.data.model.homework;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.notices.history.Attachment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A student's submission of a homework as the tutor checks it: the answers, when sent against the
 * due date (both in milliseconds), and the tutor's status, remarks and remark files.
 */
public class AssignmentStudentDetail {
    @SerializedName("studentName")
    private String studentName;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("answers")
    private ArrayList<Attachment> answers;
    /**
     * Boxed Long, so a missing time is null rather than 0; unboxing it unchecked, for example to
     * compare with submissionDate, throws NullPointerException.
     */
    @SerializedName("submittedOn")
    private Long submittedOn;
    @SerializedName("submissionDate")
    private Long submissionDate;
    @SerializedName("tutorRemarks")
    private String tutorRemarks;
    @SerializedName("status")
    private String status;
    @SerializedName("statusColor")
    private String statusColor;
    @SerializedName("statusValueToShow")
    private String statusValueToShow;
    /**
     * A plain int, so a missing key reads as 0.
     */
    @SerializedName("showOnPendingState")
    private int showOnPendingState;
    @SerializedName("remarksAttachments")
    private ArrayList<Attachment> remarksAttachments;

    public String getStudentName() {
        return studentName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Can return null rather than an empty list when the response has no answers.
     */
    public ArrayList<Attachment> getAnswers() {
        return answers;
    }

    public Long getSubmittedOn() {
        return submittedOn;
    }

    public Long getSubmissionDate() {
        return submissionDate;
    }

    public String getTutorRemarks() {
        return tutorRemarks;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getStatusValueToShow() {
        return statusValueToShow;
    }

    public int getShowOnPendingState() {
        return showOnPendingState;
    }

    /**
     * Can also be null when the tutor's remarks carry no files.
     */
    public ArrayList<Attachment> getRemarksAttachments() {
        return remarksAttachments;
    }

    /**
     * Carries one submission under data, alongside whatever BaseResponseModel holds.
     */
    public static class Response extends BaseResponseModel {
        @SerializedName("data")
        private AssignmentStudentDetail data;

        public AssignmentStudentDetail getData() {
            return data;
        }
    }
}
