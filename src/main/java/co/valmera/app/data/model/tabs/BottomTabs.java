package co.valmera.app.data.model.tabs;

import com.google.gson.annotations.SerializedName;

/**
 * A tab of a home screen's bottom bar: the screen it opens, its name and icons, and the query its
 * page loads with.
 */
public class BottomTabs {
    @SerializedName("screen")
    private String screen;
    @SerializedName("name")
    private String name;
    @SerializedName("query")
    private String query;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("selectedImageUrl")
    private String selectedImageUrl;
    @SerializedName("isNew")
    private int isNew;
    @SerializedName("isHighlighted")
    private boolean isHighlighted;

    public String getScreen() {
        return screen;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSelectedImageUrl() {
        return selectedImageUrl;
    }

    public int getIsNew() {
        return isNew;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }
}
