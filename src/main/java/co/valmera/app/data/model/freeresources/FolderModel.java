package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A study-material folder as a listing shows it: its name and tags.
 */
public class FolderModel {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("tags")
    private ArrayList<NameId> tags;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<NameId> getTags() {
        return tags != null ? tags : new ArrayList<>();
    }
}
