/*
 * Gson fills a HomeworkDetail from the data object of Response. Due date and submission time
 * arrive here as strings, unlike the millisecond values in AssignmentStudentDetail. The three Item
 * lists start empty, so their getters give an empty list when a key is absent. Item serves both
 * for files and for written answers, and Item.text builds a written one in code.
 */
package co.valmera.app.data.model.homework;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One homework as the student it was given to sees it: the tutor's notes and files, their own
 * answers, and the tutor's remarks once checked.
 */
public class HomeworkDetail {
    @SerializedName("homeworkId")
    private int homeworkId;
    @SerializedName("name")
    private String name;
    @SerializedName("notes")
    private String notes;
    @SerializedName("tutorName")
    private String tutorName;
    @SerializedName("dueDate")
    private String dueDate;
    @SerializedName("status")
    private String status;
    @SerializedName("submittedOn")
    private String submittedOn;
    /**
     * Both counts are plain ints, 0 when absent.
     */
    @SerializedName("submissions")
    private int submissions;
    @SerializedName("totalStudents")
    private int totalStudents;
    @SerializedName("isClosed")
    private boolean isClosed;
    @SerializedName("remarks")
    private String remarks;
    /**
     * Starts as an empty list, and Gson keeps it when the key is absent, so callers need no null
     * check in that case.
     */
    @SerializedName("attachments")
    private ArrayList<Item> attachments = new ArrayList<>();
    @SerializedName("remarkAttachments")
    private ArrayList<Item> remarkAttachments = new ArrayList<>();
    @SerializedName("answers")
    private ArrayList<Item> answers = new ArrayList<>();

    public int getHomeworkId() {
        return homeworkId;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getTutorName() {
        return tutorName;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getStatus() {
        return status;
    }

    public String getSubmittedOn() {
        return submittedOn;
    }

    public int getSubmissions() {
        return submissions;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Returns the stored list itself, so changes a caller makes alter this object.
     */
    public ArrayList<Item> getAttachments() {
        return attachments;
    }

    public ArrayList<Item> getRemarkAttachments() {
        return remarkAttachments;
    }

    public ArrayList<Item> getAnswers() {
        return answers;
    }

    /**
     * A file (name and url) or a written answer (type text, its text).
     */
    public static class Item {
        @SerializedName("type")
        private String type;
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;
        @SerializedName("text")
        private String text;

        /**
         * The public no-arg constructor lets Gson create Items and lets text() build one.
         */
        public Item() {
        }

        /**
         * Sets only type and text, leaving name and url null; for example, Item.text("42") gives
         * type "text" and text "42".
         */
        public static Item text(String text) {
            Item item = new Item();
            item.type = "text";
            item.text = text;
            return item;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Unlike the Response classes of HomeworkSubmissions and AssignmentStudentDetail, this wrapper
     * does not extend BaseResponseModel, so it carries only data.
     */
    public static class Response {
        @SerializedName("data")
        private HomeworkDetail data;

        public HomeworkDetail getData() {
            return data;
        }
    }
}
