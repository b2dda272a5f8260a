package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A test as given to a batch (its batch test), as screens hand it to one another.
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
    @SerializedName("numberOfAttempts")
    private long numberOfAttempts;

    public TestBaseModel() {
    }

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
    }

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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBatchTestId() {
        return batchTestId;
    }

    public int getTestId() {
        return testId;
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

    public int getTestType() {
        return testType;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getResultTime() {
        return resultTime;
    }

    public long getNumberOfAttempts() {
        return numberOfAttempts;
    }
}
