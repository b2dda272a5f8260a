/*
 * Gson reads a filters response into a wrapper, then Filters, then either BatchData or CourseData,
 * and each of those holds a list of UserType entries. Callers go through data, then the block they
 * asked for, then its list. Any level is null when its key is missing from the JSON, so each step
 * needs a null check.
 */
package co.valmera.app.data.model.chatV2.filters;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of chat filters: batches or courses, whichever were asked for.
 */
public class FiltersData {
    @SerializedName("data")
    private Filters data;

    public Filters getData() {
        return data;
    }

    public static class Filters {
        @SerializedName("batchData")
        private BatchData batchData;
        @SerializedName("courseData")
        private CourseData courseData;

        public BatchData getBatchData() {
            return batchData;
        }

        public CourseData getCourseData() {
            return courseData;
        }
    }

    public static class BatchData {
        @SerializedName("batchesList")
        private ArrayList<UserType> batchesList;

        public ArrayList<UserType> getBatchesList() {
            return batchesList;
        }
    }

    public static class CourseData {
        @SerializedName("coursesList")
        private ArrayList<UserType> coursesList;

        public ArrayList<UserType> getCoursesList() {
            return coursesList;
        }
    }
}
