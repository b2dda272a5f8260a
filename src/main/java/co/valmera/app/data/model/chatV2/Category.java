package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A community category a user can join (exam, class, subject ...); its type is the user type its
 * link opens for.
 */
public class Category {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private int type;

    public Category() {
    }

    public Category(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).id == id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
