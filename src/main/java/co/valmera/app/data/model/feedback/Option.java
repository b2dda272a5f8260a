/*
 * Holds one answer option read from JSON by Gson; two options are equal whenever their ids match,
 * whatever their text, so sets and lookups treat them by id.
 */
package co.valmera.app.data.model.feedback;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One answer a feedback question offers.
 */
public class Option {
    @SerializedName("id")
    private int id;
    @SerializedName("text")
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null and other types, so those never match.
        return o instanceof Option && ((Option) o).id == id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
