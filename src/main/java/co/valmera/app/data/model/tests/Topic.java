package co.valmera.app.data.model.tests;

import co.valmera.app.ui.base.Selectable;

import com.google.gson.annotations.SerializedName;

/**
 * A topic of a chapter that an online test can cover.
 */
public class Topic implements Selectable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getItemId() {
        return String.valueOf(id);
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static class Response {
        @SerializedName("data")
        private java.util.ArrayList<Topic> data = new java.util.ArrayList<>();

        public java.util.ArrayList<Topic> getData() {
            return data;
        }
    }
}
