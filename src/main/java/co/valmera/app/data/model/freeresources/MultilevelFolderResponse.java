/*
 * Gson reads the data object into MultilevelFolder, which holds one level's subfolders, files,
 * optional external link and server totals. The two list getters never return null and fall back
 * to a fresh empty list. getStudyMaterialUrl stays null when no link is sent.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.notices.history.Attachment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a study-material level (the top, a batch's, or a folder's): its folders and files,
 * their totals, and a batch's external link.
 */
public class MultilevelFolderResponse {
    @SerializedName("data")
    private MultilevelFolder data;

    public MultilevelFolder getData() {
        return data;
    }

    public static class MultilevelFolder {
        @SerializedName("folders")
        private ArrayList<FolderModel> folders;
        @SerializedName("attachments")
        private ArrayList<Attachment> attachments;
        @SerializedName("studyMaterialUrl")
        private StudyMaterialModel studyMaterialUrl;
        /**
         * The two counts are read as sent and are not taken from the lists, so they can differ
         * from the sizes of folders and attachments; a missing key leaves 0.
         */
        @SerializedName("foldersCount")
        private int foldersCount;
        @SerializedName("attachmentsCount")
        private int attachmentsCount;

        public ArrayList<FolderModel> getFolders() {
            return folders != null ? folders : new ArrayList<>();
        }

        public ArrayList<Attachment> getAttachments() {
            return attachments != null ? attachments : new ArrayList<>();
        }

        public StudyMaterialModel getStudyMaterialUrl() {
            return studyMaterialUrl;
        }

        public int getFoldersCount() {
            return foldersCount;
        }

        public int getAttachmentsCount() {
            return attachmentsCount;
        }
    }
}
