/*
 * Reads the answer about a video resource's status. When data is absent, both getters fall back to
 * an empty ResourceStatusData, so callers get videoStatus 0 and a null key instead of a
 * NullPointerException.
 */
package co.valmera.app.data.model.batch.list;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a shared video resource is still active, and its video key.
 */
public class ResourceStatusResponseModel {
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ResourceStatusData data;

    public String getMessage() {
        return message;
    }

    public ResourceStatusData getResourceStatusData() {
        // Builds a fresh empty object on every call while data is null; nothing is stored back
        // into the field.
        return data != null ? data : new ResourceStatusData();
    }

    public String getYoutubeKey() {
        return getResourceStatusData().youtubeKey;
    }

    public static class ResourceStatusData {
        @SerializedName("videoStatus")
        private int videoStatus;
        @SerializedName("youtubeKey")
        private String youtubeKey;

        public int getVideoStatus() {
            return videoStatus;
        }
    }
}
