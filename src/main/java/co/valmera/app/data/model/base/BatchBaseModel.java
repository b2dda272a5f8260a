/*
 * Holds a batch as Gson reads it and as it is parcelled between screens, and also serves as a
 * Selectable row in pickers through its id, name and selected flag. Subjects come in through
 * NameId.ListAdapter, so they may arrive as objects or as bare names. The selected flag is
 * transient, so Gson neither reads nor writes it, but the Parcel carries it: the flag survives a
 * Parcel round trip but never appears in JSON.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A batch as screens hand it to one another.
 */
public class BatchBaseModel implements Parcelable, co.valmera.app.ui.base.Selectable {
    @SerializedName("batchId")
    private int batchId;
    @SerializedName("batchCode")
    private String batchCode;
    @SerializedName("name")
    private String name;
    @SerializedName("categoryName")
    private String categoryName;
    /**
     * The list starts empty, so a batch built with the no-arg constructor, or from JSON that lacks
     * the key, has no subjects rather than null.
     */
    @SerializedName("subjects")
    @JsonAdapter(NameId.ListAdapter.class)
    private ArrayList<NameId> subjects = new ArrayList<>();
    @SerializedName("courseName")
    private String courseName;
    @SerializedName("ownerId")
    private int ownerId;
    @SerializedName("categoryId")
    private int categoryId;
    @SerializedName("courseId")
    private int courseId;
    @SerializedName("createdDate")
    private String createdDate;
    @SerializedName("ownerPremiumStatus")
    private int ownerPremiumStatus;

    public BatchBaseModel() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. subjectId, subjectName and the selected
     * flag come right after createdDate even though they are declared further down, and
     * ownerPremiumStatus comes last.
     */
    protected BatchBaseModel(Parcel in) {
        batchId = in.readInt();
        batchCode = in.readString();
        name = in.readString();
        categoryName = in.readString();
        // Rebuilds each subject with NameId.CREATOR, so each NameId keeps its id, name and
        // selected flag.
        subjects = in.createTypedArrayList(NameId.CREATOR);
        courseName = in.readString();
        ownerId = in.readInt();
        categoryId = in.readInt();
        courseId = in.readInt();
        createdDate = in.readString();
        subjectId = in.readInt();
        subjectName = in.readString();
        // The boolean travels as an int: 1 for true, anything else false.
        selected = in.readInt() == 1;
        ownerPremiumStatus = in.readInt();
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

    /**
     * Any field added to the class must be written here and read in the Parcel constructor at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchId);
        dest.writeString(batchCode);
        dest.writeString(name);
        dest.writeString(categoryName);
        dest.writeTypedList(subjects);
        dest.writeString(courseName);
        dest.writeInt(ownerId);
        dest.writeInt(categoryId);
        dest.writeInt(courseId);
        dest.writeString(createdDate);
        dest.writeInt(subjectId);
        dest.writeString(subjectName);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(ownerPremiumStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Lists area: batches are ticked in the multi-item selector (the event form's batches)

    private transient boolean selected;

    /**
     * Returns the batch id as text, e.g. batchId 42 gives "42", which is the key the Selectable
     * interface uses.
     */
    @Override
    public String getItemId() {
        return String.valueOf(batchId);
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setIsSelected(boolean selected) {
        // Changes only the local flag; because the field is transient, it never appears in this
        // object's JSON.
        this.selected = selected;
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

    /**
     * Returns the stored list itself, so changes to it change the batch.
     */
    public ArrayList<NameId> getSubjects() {
        return subjects;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Stores the given list as is; passing null replaces the empty default.
     */
    public void setSubjects(ArrayList<NameId> subjects) {
        this.subjects = subjects;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    // Test creation reads the batch's subject

    @SerializedName("subjectId")
    private int subjectId;
    @SerializedName("subjectName")
    private String subjectName;

    /**
     * subjectId is 0 and subjectName null unless the JSON carries them; both are parcelled along
     * with the other fields.
     */
    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getOwnerPremiumStatus() {
        return ownerPremiumStatus;
    }
}
