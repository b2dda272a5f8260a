/*
 * Holds a batch's settings answer: data wraps the owner list, the kinds of change co-owners may
 * make, and subject names with their ids. Owner keeps only an id and CoownerSetting only a type
 * string, so Gson ignores any other keys the server sends for them.
 */
package co.valmera.app.data.model.batch.settings;

import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Who owns a batch, what its co-owners may do, and the subjects it studies.
 */
public class BatchSettingsModel {
    /**
     * Null when the answer has no data key; the nested lists' empty defaults apply only once data
     * exists.
     */
    @SerializedName("data")
    private BatchSettings data;

    public BatchSettings getData() {
        return data;
    }

    public static class BatchSettings {
        /**
         * The lists start empty, so when the JSON lacks a key the getter returns an empty list
         * rather than null.
         */
        @SerializedName("owner")
        private ArrayList<Owner> owner = new ArrayList<>();
        @SerializedName("batchCoownerSettings")
        private ArrayList<CoownerSetting> batchCoownerSettings = new ArrayList<>();
        @SerializedName("subjects")
        private ArrayList<NameId> subjects = new ArrayList<>();

        public ArrayList<Owner> getOwner() {
            return owner;
        }

        public ArrayList<CoownerSetting> getBatchCoownerSettings() {
            return batchCoownerSettings;
        }

        public ArrayList<NameId> getSubjects() {
            return subjects;
        }
    }

    public static class Owner {
        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }
    }

    /**
     * A kind of change (e.g. BATCH) that co-owners may make.
     */
    public static class CoownerSetting {
        @SerializedName("type")
        private String type;

        public String getType() {
            return type;
        }
    }
}
