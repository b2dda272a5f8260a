/*
 * Gson maps the video site's JSON for one video into nested objects: the id, a Snippet holding the
 * title, thumbnails and live flag, and ContentDetails holding the duration. Response wraps one
 * such item under the "data" key of the common response envelope. LIVE_VIDEO_OPTIONS holds the
 * strings that liveBroadcastContent carries.
 */
package co.valmera.app.data.model.resources;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A video's details as the video site gives them: title, thumbnail, whether it is live, and its
 * length (ISO 8601, e.g. PT4M13S).
 */
public class YoutubeItem {
    @SerializedName("id")
    private String id;
    @SerializedName("snippet")
    private Snippet snippet;
    @SerializedName("contentDetails")
    private ContentDetails contentDetails;

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    public enum LIVE_VIDEO_OPTIONS {
        /**
         * getValue gives the lowercase string as it appears in the JSON, whereas name() gives the
         * uppercase constant, so comparisons with liveBroadcastContent must use getValue.
         */
        LIVE("live"), NONE("none");

        private final String value;

        LIVE_VIDEO_OPTIONS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Snippet {
        @SerializedName("title")
        private String title;
        @SerializedName("thumbnails")
        private Thumbnails thumbnails;
        /**
         * Kept as a plain String rather than the enum; match it against
         * LIVE_VIDEO_OPTIONS.getValue().
         */
        @SerializedName("liveBroadcastContent")
        private String liveBroadcastContent;

        public String getTitle() {
            return title;
        }

        /**
         * The only setter in these classes, so the title is the one snippet value a caller can
         * replace after parsing.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }

        public String getLiveBroadcastContent() {
            return liveBroadcastContent;
        }
    }

    public static class Thumbnails {
        /**
         * Only the "medium" thumbnail size is mapped, and Gson skips the other sizes; it is null
         * when absent, so check it before calling getUrl.
         */
        @SerializedName("medium")
        private Thumbnail mediumVal;

        public Thumbnail getMediumVal() {
            return mediumVal;
        }
    }

    public static class Thumbnail {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ContentDetails {
        /**
         * Left unparsed; PT1H2M5S, for example, is 3600 + 120 + 5 = 3725 seconds.
         */
        @SerializedName("duration")
        private String duration;

        public String getDuration() {
            return duration;
        }
    }

    public static class Response extends BaseResponseModel {
        @SerializedName("data")
        private YoutubeItem data;

        public YoutubeItem getData() {
            return data;
        }
    }
}
