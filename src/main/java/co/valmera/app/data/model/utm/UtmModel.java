/*
 * Built once through its constructor from the campaign fields of a referrer, then read through
 * getters or turned into JSON by Gson under the keys named below.
 */
package co.valmera.app.data.model.utm;

import com.google.gson.annotations.SerializedName;

/**
 * The campaign an install came from, as its referrer names it.
 */
public class UtmModel {
    @SerializedName("source")
    private final String source;
    @SerializedName("medium")
    private final String medium;
    @SerializedName("name")
    private final String name;
    @SerializedName("keyword")
    private final String keyword;
    @SerializedName("content")
    private final String content;
    /**
     * All six fields are final and set only in the constructor. keyword, content and gclId have no
     * getter here, so they leave this object only through Gson output.
     */
    @SerializedName("gclId")
    private final String gclId;

    public UtmModel(String source, String medium, String name, String keyword, String content, String gclId) {
        this.source = source;
        this.medium = medium;
        this.name = name;
        this.keyword = keyword;
        this.content = content;
        this.gclId = gclId;
    }

    public String getSource() {
        return source;
    }

    public String getMedium() {
        return medium;
    }

    public String getName() {
        return name;
    }
}
