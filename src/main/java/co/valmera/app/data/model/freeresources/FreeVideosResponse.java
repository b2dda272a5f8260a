/*
 * Gson reads the response's data array into FreeVideo entries, each with a string id, a name, tags
 * and a YouTube key. getData gives a new empty list when the array is absent, so callers can loop
 * without a null check.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The organisation's free videos, or a batch's, with their tags and YouTube keys.
 */
public class FreeVideosResponse {
    @SerializedName("data")
    private ArrayList<FreeVideo> data;

    public ArrayList<FreeVideo> getData() {
        return data != null ? data : new ArrayList<>();
    }

    public static class FreeVideo {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("tags")
        private ArrayList<NameId> tags;
        @SerializedName("youtubeKey")
        private String youtubeKey;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getYoutubeKey() {
            return youtubeKey;
        }

        /**
         * Returns the name, so views that show an object through its toString, such as an
         * ArrayAdapter, display the video's name; null when no name was sent.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
