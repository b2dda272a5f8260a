/*
 * Gson reads the paper a student takes from a reply whose "data" holds it; Response is that
 * wrapper. A paper holds ordered sections, each with ordered questions. Each question has an id
 * and its option texts, with nothing that marks the right one.
 */
package co.valmera.app.data.model.tests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A test's questions, by section, as the student taking it gets them (no answers).
 */
public class TestPaper {
    /**
     * Gson leaves this null if the reply has no "testName".
     */
    @SerializedName("testName")
    private String testName;
    /**
     * In seconds; 0 for no time limit.
     */
    @SerializedName("duration")
    private int duration;
    /**
     * Initialised empty, so a reply without "sections" still gives an empty list, not null.
     */
    @SerializedName("sections")
    private ArrayList<Section> sections = new ArrayList<>();

    public String getTestName() {
        return testName;
    }

    public int getDuration() {
        return duration;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    public static class Section {
        @SerializedName("name")
        private String name;
        @SerializedName("questions")
        private ArrayList<Question> questions = new ArrayList<>();

        public String getName() {
            return name;
        }

        public ArrayList<Question> getQuestions() {
            return questions;
        }
    }

    /**
     * id is an int, so a question without "id" reads as 0.
     */
    public static class Question {
        @SerializedName("id")
        private int id;
        @SerializedName("text")
        private String text;
        /**
         * Options keep the reply's order, so an option's index in this list is its position on
         * screen.
         */
        @SerializedName("options")
        private ArrayList<String> options = new ArrayList<>();

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public ArrayList<String> getOptions() {
            return options;
        }
    }

    /**
     * Wrapper for the reply's "data" object; getData gives null if the key is absent.
     */
    public static class Response {
        @SerializedName("data")
        private TestPaper data;

        public TestPaper getData() {
            return data;
        }
    }
}
