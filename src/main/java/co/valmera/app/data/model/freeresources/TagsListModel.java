/*
 * Gson reads data.list into TagsList; the public constructor also lets code build a TagsList from
 * a list it already holds.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The study-material tags that can be filtered by.
 */
public class TagsListModel {
    @SerializedName("data")
    private TagsList data;

    public TagsList getData() {
        return data;
    }

    public static class TagsList {
        @SerializedName("list")
        private ArrayList<NameId> list;

        public TagsList(ArrayList<NameId> list) {
            this.list = list;
        }

        public ArrayList<NameId> getList() {
            // A null list yields a new empty list on each call, not stored back.
            return list != null ? list : new ArrayList<>();
        }
    }
}
