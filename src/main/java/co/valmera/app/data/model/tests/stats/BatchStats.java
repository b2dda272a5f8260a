/*
 * Gson fills a batch test's result summary from a reply whose "data" holds it; Response is that
 * wrapper. It carries counts, averages, grade counts and a page of StudentMarks, with hasMore
 * telling whether more students follow. TestGrades turns the grades map into counts in a fixed
 * grade order. TestDetails and Marks describe the test itself. CREATOR is built by JsonCreator
 * from the class object instead of field-by-field parcel code here.
 */
package co.valmera.app.data.model.tests.stats;

import co.valmera.app.data.model.base.JsonParcelable;
import co.valmera.app.data.model.notices.history.Attachment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A batch test's results as the server works them out from the attempts and marks it holds: who
 * appeared, the averages, the count of students in each grade and a page of the students' marks.
 */
public class BatchStats extends JsonParcelable {
    /**
     * Made once from BatchStats.class and shared by every instance.
     */
    public static final Creator<BatchStats> CREATOR = new JsonCreator<>(BatchStats.class);

    @SerializedName("appearedStudents")
    private int appearedStudents;
    @SerializedName("totalStudents")
    private int totalStudents;
    /**
     * Int flag, not a boolean; callers compare it with a number.
     */
    @SerializedName("isEditable")
    private int isEditable;
    /**
     * Int flag kept beside the two id lists below, all exactly as the server sends them.
     */
    @SerializedName("isAllSelected")
    private int isAllSelected;
    /**
     * No initializer, so this and unselectedStudentsIds are null when the reply omits them.
     */
    @SerializedName("selectedStudentsIds")
    private ArrayList<Integer> selectedStudentsIds;
    @SerializedName("unselectedStudentsIds")
    private ArrayList<Integer> unselectedStudentsIds;
    /**
     * Only one page of students; hasMore tells whether the server holds more. Starts empty when
     * the key is absent.
     */
    @SerializedName("students")
    private ArrayList<StudentMarks> students = new ArrayList<>();
    /**
     * LinkedHashMap keeps the reply's key order. TestGrades.getGradeValues reads it in A to E
     * order and counts a missing grade as 0. For example, {"B":3,"A":1} gives [1, 3, 0, 0, 0].
     */
    @SerializedName("grades")
    private LinkedHashMap<String, Integer> grades;
    /**
     * Primitive doubles, so a missing maxMarks or avgMarks reads 0.0.
     */
    @SerializedName("maxMarks")
    private double maxMarks;
    @SerializedName("avgMarks")
    private double avgMarks;
    @SerializedName("avgTimeTaken")
    private long avgTimeTaken;
    /**
     * A grade name as the server gives it, not worked out from avgMarks here.
     */
    @SerializedName("avgGrade")
    private String avgGrade;
    /**
     * Int flag; when set, each StudentMarks may carry a sectionsList.
     */
    @SerializedName("isSectionsEnabled")
    private int isSectionsEnabled;
    @SerializedName("hasMore")
    private boolean hasMore;
    @SerializedName("testDetails")
    private TestDetails testDetails;

    public int getAppearedStudents() {
        return appearedStudents;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public int getIsAllSelected() {
        return isAllSelected;
    }

    public ArrayList<Integer> getSelectedStudentsIds() {
        return selectedStudentsIds;
    }

    public ArrayList<Integer> getUnselectedStudentsIds() {
        return unselectedStudentsIds;
    }

    public ArrayList<StudentMarks> getStudents() {
        return students;
    }

    public LinkedHashMap<String, Integer> getGrades() {
        return grades;
    }

    public double getMaxMarks() {
        return maxMarks;
    }

    public double getAvgMarks() {
        return avgMarks;
    }

    /**
     * In seconds.
     */
    public long getAvgTimeTaken() {
        return avgTimeTaken;
    }

    public String getAvgGrade() {
        return avgGrade;
    }

    public int getIsSectionsEnabled() {
        return isSectionsEnabled;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public TestDetails getTestDetails() {
        return testDetails;
    }

    /**
     * The test these stats belong to; all its fields are read as sent.
     */
    public static class TestDetails {
        @SerializedName("testId")
        private int testId;
        @SerializedName("batchId")
        private int batchId;
        @SerializedName("numberOfQuestions")
        private int numberOfQuestions;
        /**
         * Per-question marks for this test; null when the reply has no "marks".
         */
        @SerializedName("marks")
        private Marks marks;
        /**
         * Null, not empty, when the reply omits it.
         */
        @SerializedName("practiceTestUrls")
        private ArrayList<Attachment> practiceTestUrls;

        public int getTestId() {
            return testId;
        }

        public int getBatchId() {
            return batchId;
        }

        public int getNumberOfQuestions() {
            return numberOfQuestions;
        }

        public Marks getMarks() {
            return marks;
        }

        public ArrayList<Attachment> getPracticeTestUrls() {
            return practiceTestUrls;
        }
    }

    /**
     * Marks for a right answer and those taken off for a wrong one.
     */
    public static class Marks {
        /**
         * Floats, unlike the double marks elsewhere; a missing value reads 0.0.
         */
        @SerializedName("positive")
        private float positive;
        @SerializedName("negative")
        private float negative;

        public float getPositive() {
            return positive;
        }

        public float getNegative() {
            return negative;
        }
    }

    /**
     * Wrapper for the reply's "data" object; getData gives null if the key is absent.
     */
    public static class Response {
        @SerializedName("data")
        private BatchStats data;

        public BatchStats getData() {
            return data;
        }
    }
}
