/*
 * Gson reads the response's data object into FolderDetail, which holds the folder's id, name and
 * files. getAttachments never returns null: when the list is missing it hands back an empty one.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.notices.history.Attachment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A study-material folder with its files.
 */
public class FolderDetailModel {
    @SerializedName("data")
    private FolderDetail data;

    public FolderDetail getData() {
        return data;
    }

    public static class FolderDetail {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        @SerializedName("attachments")
        private ArrayList<Attachment> attachments;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<Attachment> getAttachments() {
            // The fallback list is new on each call and is not stored, so anything added to it is
            // lost.
            return attachments != null ? attachments : new ArrayList<>();
        }
    }
}
