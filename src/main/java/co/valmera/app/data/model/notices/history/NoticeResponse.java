/*
 * Reads the server's reply to a sent announcement: the "data" object gives the announcement's id,
 * as a string, and its title.
 */
package co.valmera.app.data.model.notices.history;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.SerializedName;

/**
 * An announcement as the server answers for it once sent.
 */
public class NoticeResponse extends BaseResponseModel {
    @SerializedName("data")
    private Notice data;

    public Notice getData() {
        return data;
    }

    /**
     * Static nested, so Gson can build it without an outer instance.
     */
    public static class Notice {
        @SerializedName("id")
        private String id;
        @SerializedName("title")
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
