package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The community categories offered to the user, with the ones already chosen.
 */
public class CategoryResponseModel {
    @SerializedName("data")
    private CategoryResponse data;

    public CategoryResponse getData() {
        return data;
    }

    public static class CategoryResponse {
        @SerializedName("title")
        private String title;
        @SerializedName("categories")
        private List<Category> categories;
        @SerializedName("selectedIds")
        private List<Integer> selectedIds;

        public String getTitle() {
            return title;
        }

        public List<Category> getCategories() {
            return categories;
        }

        public List<Integer> getSelectedIds() {
            return selectedIds;
        }
    }

    /**
     * What the server says once categories are chosen: a thank-you text and where to go next.
     */
    public static class SubmitResponse {
        @SerializedName("message")
        private String message;
        @SerializedName("deeplink")
        private co.valmera.app.data.model.common.deeplink.DeeplinkModel deeplink;

        public String getMessage() {
            return message;
        }

        public co.valmera.app.data.model.common.deeplink.DeeplinkModel getDeeplink() {
            return deeplink;
        }
    }
}
