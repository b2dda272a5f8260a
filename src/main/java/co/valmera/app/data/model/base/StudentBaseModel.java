package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

public class StudentBaseModel {
    @SerializedName("studentId")
    private int studentId;

    public int getStudentId() {
        return studentId;
    }

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
