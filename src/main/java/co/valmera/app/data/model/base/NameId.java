/*
 * Gives any id-and-name pair, such as a subject or a tag, one type that Gson, Parcel and the
 * Selectable pickers can all use. Equality and hashing go by id alone, and toString returns the
 * name. The nested ListAdapter lets a field annotated with it accept lists of bare strings as well
 * as objects.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.ui.base.Selectable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A named item with its id, as lists and pickers hand it on.
 */
public class NameId implements Parcelable, Selectable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("selected")
    private boolean selected;

    public NameId() {
    }

    public NameId(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Reads id, name, then the selected byte, matching writeToParcel. Here selected is parcelled
     * and, unlike in BatchBaseModel, also read from and written to JSON.
     */
    protected NameId(Parcel in) {
        id = in.readInt();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<NameId> CREATOR = new Creator<NameId>() {
        @Override
        public NameId createFromParcel(Parcel in) {
            return new NameId(in);
        }

        @Override
        public NameId[] newArray(int size) {
            return new NameId[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Ignores name and selected, so two items with the same id are equal even when their names
     * differ. hashCode returns the id, so equal items land in the same hash bucket.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof NameId && ((NameId) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Delegates to setSelected, so the Selectable method and the plain setter change the same
     * field.
     */
    public void setIsSelected(boolean selected) {
        setSelected(selected);
    }

    @Override
    public String getItemId() {
        return String.valueOf(id);
    }

    @Override
    public String getItemName() {
        return name;
    }

    /**
     * Reads a list whose items are either {id, name} or a bare name (as some lists of the backend
     * give subjects), and writes {id, name} items.
     */
    public static class ListAdapter extends TypeAdapter<ArrayList<NameId>> {
        @Override
        public void write(JsonWriter out, ArrayList<NameId> list) throws IOException {
            out.beginArray();
            for (NameId item : list) {
                out.beginObject().name("id").value(item.id).name("name").value(item.name).endObject();
            }
            out.endArray();
        }

        /**
         * Parses the whole value into a JSON tree first, and it must be an array or getAsJsonArray
         * throws. For ["Maths", {"id": 3, "name": "Physics"}], the result is Maths with id 0 and
         * Physics with id 3.
         */
        @Override
        public ArrayList<NameId> read(JsonReader in) throws IOException {
            ArrayList<NameId> list = new ArrayList<>();
            for (JsonElement element : JsonParser.parseReader(in).getAsJsonArray()) {
                if (element.isJsonPrimitive()) {
                    // Every bare name gets id 0, so after reading, all such items are equal to one
                    // another under equals.
                    list.add(new NameId(element.getAsString(), 0));
                } else {
                    list.add(new NameId(element.getAsJsonObject().get("name").getAsString(),
                            element.getAsJsonObject().has("id") ? element.getAsJsonObject().get("id").getAsInt() : 0));
                }
            }
            return list;
        }
    }

    // Sub-categories

    public void setItemId(String itemId) {
        // The id must be a decimal int, e.g. "42" gives 42; any other text makes Integer.parseInt
        // throw NumberFormatException.
        this.id = Integer.parseInt(itemId);
    }
}
