/*
 * Holds a batch test as Gson reads it, as the create request sends it, and as screens parcel it to
 * one another. The Parcel constructor reads every field in the order writeToParcel writes it, and
 * each type has its own pairing: ints and strings directly, sendSMS as a byte, the id lists as
 * serialized objects, and the nullable question-bank range as tagged values so that null survives.
 * Any field the JSON leaves out keeps its initializer or zero value, because Gson builds the
 * object through the no-arg constructor first.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A test as given to a batch (its batch test), as screens hand it to one another and as it is
 * sent to be created: its type, subject, chapter and topic, times, marks and students.
 */
public class TestBaseModel implements Parcelable {
    @SerializedName("batchTestId")
    private int batchTestId;
    @SerializedName("testId")
    private int testId;
    @SerializedName("testName")
    private String testName;
    @SerializedName("tutorName")
    private String tutorName;
    @SerializedName("testType")
    private int testType;
    @SerializedName("onlineTestType")
    private int onlineTestType;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("endTime")
    private String endTime;
    @SerializedName("resultTime")
    private String resultTime;
    /**
     * A long, not an int, so it is parcelled with writeLong and must be read with readLong.
     */
    @SerializedName("numberOfAttempts")
    private long numberOfAttempts;
    @SerializedName("userId")
    private int userId;
    @SerializedName("batchId")
    private int batchId;
    @SerializedName("batchCode")
    private String batchCode;
    @SerializedName("batchName")
    private String batchName;
    @SerializedName("subjectId")
    private int subjectId;
    @SerializedName("subjectName")
    private String subjectName;
    @SerializedName("chapterId")
    private int chapterId;
    @SerializedName("chapterName")
    private String chapterName;
    @SerializedName("topicId")
    private int topicId;
    @SerializedName("topicName")
    private String topicName;
    /**
     * Held as a double, so fractional totals such as 12.5 are kept.
     */
    @SerializedName("maxMarks")
    private double maxMarks;
    @SerializedName("resultCheck")
    private int resultCheck;
    /**
     * The only boolean among the fields; it travels through the Parcel as a byte, 1 for true.
     */
    @SerializedName("sendSMS")
    private boolean sendSMS;
    @SerializedName("resultSMS")
    private int resultSMS;
    /** YES (1) until students are picked: a test goes to the whole batch. */
    @SerializedName("isAllSelected")
    private int isAllSelected = 1;
    /**
     * Null until set; both id lists go through writeSerializable as whole ArrayLists.
     */
    @SerializedName("selectedIds")
    private ArrayList<Integer> selectedIds;
    @SerializedName("unselectedIds")
    private ArrayList<Integer> unselectedIds;
    @SerializedName("isAttempted")
    private int isAttempted;
    /** The question bank's range a practice test was made from; null for a test of files only. */
    @SerializedName("cmsStart")
    private Integer cmsStart;
    /**
     * Set only together with cmsStart, through setCmsRange.
     */
    @SerializedName("cmsEnd")
    private Integer cmsEnd;

    /**
     * Gson uses this constructor, which leaves isAllSelected at 1 and every other field at its
     * zero or null value.
     */
    public TestBaseModel() {
    }

    /**
     * The unchecked cast is needed because readSerializable returns a plain Serializable for the
     * two id lists.
     */
    @SuppressWarnings("unchecked")
    protected TestBaseModel(Parcel in) {
        batchTestId = in.readInt();
        testId = in.readInt();
        testName = in.readString();
        tutorName = in.readString();
        testType = in.readInt();
        onlineTestType = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        resultTime = in.readString();
        numberOfAttempts = in.readLong();
        userId = in.readInt();
        batchId = in.readInt();
        batchCode = in.readString();
        batchName = in.readString();
        subjectId = in.readInt();
        subjectName = in.readString();
        chapterId = in.readInt();
        chapterName = in.readString();
        topicId = in.readInt();
        topicName = in.readString();
        maxMarks = in.readDouble();
        resultCheck = in.readInt();
        // Any nonzero byte reads as true.
        sendSMS = in.readByte() != 0;
        resultSMS = in.readInt();
        isAllSelected = in.readInt();
        // These casts rely on writeToParcel having put ArrayList<Integer> values at these
        // positions.
        selectedIds = (ArrayList<Integer>) in.readSerializable();
        unselectedIds = (ArrayList<Integer>) in.readSerializable();
        isAttempted = in.readInt();
        // readValue returns null where writeValue wrote null, so a test with no question-bank
        // range keeps both ends null. Passing Integer's class loader lets it rebuild the Integer.
        cmsStart = (Integer) in.readValue(Integer.class.getClassLoader());
        cmsEnd = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Lets Android rebuild a test, or an array of tests, from an Intent or Bundle.
     */
    public static final Creator<TestBaseModel> CREATOR = new Creator<TestBaseModel>() {
        @Override
        public TestBaseModel createFromParcel(Parcel in) {
            return new TestBaseModel(in);
        }

        @Override
        public TestBaseModel[] newArray(int size) {
            return new TestBaseModel[size];
        }
    };

    /**
     * Writes thirty fields. The Parcel constructor must read them back in this same order with the
     * matching method, e.g. readLong for numberOfAttempts, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchTestId);
        dest.writeInt(testId);
        dest.writeString(testName);
        dest.writeString(tutorName);
        dest.writeInt(testType);
        dest.writeInt(onlineTestType);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(resultTime);
        dest.writeLong(numberOfAttempts);
        dest.writeInt(userId);
        dest.writeInt(batchId);
        dest.writeString(batchCode);
        dest.writeString(batchName);
        dest.writeInt(subjectId);
        dest.writeString(subjectName);
        dest.writeInt(chapterId);
        dest.writeString(chapterName);
        dest.writeInt(topicId);
        dest.writeString(topicName);
        dest.writeDouble(maxMarks);
        dest.writeInt(resultCheck);
        dest.writeByte((byte) (sendSMS ? 1 : 0));
        dest.writeInt(resultSMS);
        dest.writeInt(isAllSelected);
        dest.writeSerializable(selectedIds);
        dest.writeSerializable(unselectedIds);
        dest.writeInt(isAttempted);
        // writeValue tags each Integer with its type, so null is written too and read back as
        // null.
        dest.writeValue(cmsStart);
        dest.writeValue(cmsEnd);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getBatchTestId() {
        return batchTestId;
    }

    /**
     * The setters change this instance only; nothing in them sends a request.
     */
    public void setBatchTestId(int batchTestId) {
        this.batchTestId = batchTestId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    public void setOnlineTestType(int onlineTestType) {
        this.onlineTestType = onlineTestType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getResultTime() {
        return resultTime;
    }

    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    public long getNumberOfAttempts() {
        return numberOfAttempts;
    }

    public void setNumberOfAttempts(long numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public double getMaxMarks() {
        return maxMarks;
    }

    public void setMaxMarks(double maxMarks) {
        this.maxMarks = maxMarks;
    }

    public int getResultCheck() {
        return resultCheck;
    }

    public void setResultCheck(int resultCheck) {
        this.resultCheck = resultCheck;
    }

    /**
     * Returns the flag as Gson read it from "sendSMS"; it is false when the key is absent.
     */
    public boolean getSendSMS() {
        return sendSMS;
    }

    public void setSendSMS(boolean sendSMS) {
        this.sendSMS = sendSMS;
    }

    public int getResultSMS() {
        return resultSMS;
    }

    public void setResultSMS(int resultSMS) {
        this.resultSMS = resultSMS;
    }

    /**
     * 1 by default; a value changed with setIsAllSelected is carried through the Parcel as an int.
     */
    public int getIsAllSelected() {
        return isAllSelected;
    }

    public void setIsAllSelected(int isAllSelected) {
        this.isAllSelected = isAllSelected;
    }

    /**
     * Returns the stored list itself, which is null until setSelectedIds or the JSON supplies one.
     */
    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public ArrayList<Integer> getUnselectedIds() {
        return unselectedIds;
    }

    public void setUnselectedIds(ArrayList<Integer> unselectedIds) {
        this.unselectedIds = unselectedIds;
    }

    /**
     * Read only: there is no setter, so the value comes from the JSON or a Parcel.
     */
    public int getIsAttempted() {
        return isAttempted;
    }

    public Integer getCmsStart() {
        return cmsStart;
    }

    /**
     * Sets both ends of the range in one call, e.g. setCmsRange(null, null) for a test with no
     * question-bank range; there is no setter for one end alone.
     */
    public void setCmsRange(Integer cmsStart, Integer cmsEnd) {
        this.cmsStart = cmsStart;
        this.cmsEnd = cmsEnd;
    }

    /**
     * Null when the range was never set or its end was set to null.
     */
    public Integer getCmsEnd() {
        return cmsEnd;
    }
}
