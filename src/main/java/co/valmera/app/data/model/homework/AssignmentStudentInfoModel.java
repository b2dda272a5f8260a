package co.valmera.app.data.model.homework;

import com.google.gson.annotations.SerializedName;

/**
 * One student's row in a homework's submissions: the submission's id, the student, how many
 * answers they sent, whether late (1) and the status with its colour.
 */
public class AssignmentStudentInfoModel {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("attachments")
    private int attachments;
    @SerializedName("late")
    private int late;
    @SerializedName("status")
    private String status;
    @SerializedName("statusColor")
    private String statusColor;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getAttachments() {
        return attachments;
    }

    public int getLate() {
        return late;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }
}
