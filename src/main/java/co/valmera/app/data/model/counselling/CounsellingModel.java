/*
 * Gson maps a counselling response: data holds an HTML heading and a list of CounsellingVideo
 * entries. Each entry keeps its url, thumbnail, duration, name and description as strings.
 * getCounsellingData is null when the JSON has no data key.
 */
package co.valmera.app.data.model.counselling;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of counselling videos, under the heading the organisation gives them (HTML).
 */
public class CounsellingModel {
    @SerializedName("data")
    private CounsellingData counsellingData;

    public CounsellingData getCounsellingData() {
        return counsellingData;
    }

    public static class CounsellingData {
        @SerializedName("heading")
        private String heading;
        @SerializedName("videosList")
        private ArrayList<CounsellingVideo> videosList;

        public String getHeading() {
            return heading;
        }

        public ArrayList<CounsellingVideo> getVideosList() {
            // Returns a new empty list when the JSON had no videosList, so callers can iterate
            // without a null check. Anything added to that empty list is not kept in the model.
            return videosList != null ? videosList : new ArrayList<>();
        }
    }

    public static class CounsellingVideo {
        @SerializedName("url")
        private String url;
        @SerializedName("thumbnail")
        private String thumbnail;
        @SerializedName("duration")
        private String duration;
        @SerializedName("name")
        private String name;
        @SerializedName("description")
        private String description;

        public String getUrl() {
            return url;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
