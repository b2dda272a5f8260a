/*
 * Gson fills each string field from its matching JSON key, and each getter returns the field as
 * read, null when the key was absent.
 */
package co.valmera.app.data.model.freeresources;

import com.google.gson.annotations.SerializedName;

/**
 * A batch's external study-material link, with who added it.
 */
public class StudyMaterialModel {
    @SerializedName("batchStudyMaterialUrl")
    private String batchStudyMaterialUrl;
    @SerializedName("name")
    private String name;
    @SerializedName("createdByName")
    private String createdByName;

    public String getBatchStudyMaterialUrl() {
        return batchStudyMaterialUrl;
    }

    public String getName() {
        return name;
    }

    public String getCreatedByName() {
        return createdByName;
    }
}
