package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A batch as screens hand it to one another.
 */
public class BatchBaseModel implements Parcelable {
    @SerializedName("batchId")
    private int batchId;
    @SerializedName("batchCode")
    private String batchCode;
    @SerializedName("name")
    private String name;
    @SerializedName("categoryName")
    private String categoryName;
    @SerializedName("subjects")
    private ArrayList<String> subjects = new ArrayList<>();
    @SerializedName("courseName")
    private String courseName;
    @SerializedName("ownerId")
    private int ownerId;

    public BatchBaseModel() {
    }

    protected BatchBaseModel(Parcel in) {
        batchId = in.readInt();
        batchCode = in.readString();
        name = in.readString();
        categoryName = in.readString();
        subjects = in.createStringArrayList();
        courseName = in.readString();
        ownerId = in.readInt();
        subjectId = in.readInt();
        subjectName = in.readString();
        courseId = in.readInt();
    }

    public static final Creator<BatchBaseModel> CREATOR = new Creator<BatchBaseModel>() {
        @Override
        public BatchBaseModel createFromParcel(Parcel in) {
            return new BatchBaseModel(in);
        }

        @Override
        public BatchBaseModel[] newArray(int size) {
            return new BatchBaseModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchId);
        dest.writeString(batchCode);
        dest.writeString(name);
        dest.writeString(categoryName);
        dest.writeStringList(subjects);
        dest.writeString(courseName);
        dest.writeInt(ownerId);
        dest.writeInt(subjectId);
        dest.writeString(subjectName);
        dest.writeInt(courseId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBatchId() {
        return batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<String> getSubjects() {
        return subjects;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getOwnerId() {
        return ownerId;
    }

    // Test creation reads the batch's subject and course

    @SerializedName("subjectId")
    private int subjectId;
    @SerializedName("subjectName")
    private String subjectName;
    @SerializedName("courseId")
    private int courseId;

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }
}
