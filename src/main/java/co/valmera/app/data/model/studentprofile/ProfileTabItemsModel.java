package co.valmera.app.data.model.studentprofile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * What one profile tab lists (items), and for the batches tab the batches the user may still be
 * added to (options).
 */
public class ProfileTabItemsModel extends BaseResponseModel {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("items")
        private ArrayList<Item> items = new ArrayList<>();
        @SerializedName("options")
        private ArrayList<Item> options = new ArrayList<>();

        public ArrayList<Item> getItems() {
            return items;
        }

        public ArrayList<Item> getOptions() {
            return options;
        }
    }

    /**
     * One row: its id, title and a line under it.
     */
    public static class Item {
        @SerializedName("id")
        private int id;
        @SerializedName("title")
        private String title;
        @SerializedName("subtitle")
        private String subtitle;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }
}
