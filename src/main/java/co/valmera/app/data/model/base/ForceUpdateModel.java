/*
 * Maps the "data" object of a version check: the title and message to show, whether the update is
 * forced, a versionName, and whether the in-app update flow is allowed. Gson fills each field by
 * its SerializedName key. Absent booleans read as false and toUpdate reads as 0.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * Whether this app version must or may be updated, and how the update is offered.
 */
public class ForceUpdateModel {
    @SerializedName("data")
    private ForceUpdate data;

    /**
     * Null when the response has no "data" key.
     */
    public ForceUpdate getData() {
        return data;
    }

    public static class ForceUpdate {
        @SerializedName("title")
        private String title;
        @SerializedName("message")
        private String message;
        @SerializedName("isForceUpdate")
        private boolean isForceUpdate;
        @SerializedName("toUpdate")
        private int toUpdate;
        @SerializedName("versionName")
        private String versionName;
        @SerializedName("isEnableInAppUpdate")
        private boolean isEnableInAppUpdate;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public boolean isForceUpdate() {
            return isForceUpdate;
        }

        public int getToUpdate() {
            return toUpdate;
        }

        public String getVersionName() {
            return versionName;
        }

        public boolean isEnableInAppUpdate() {
            return isEnableInAppUpdate;
        }
    }
}
