/*
 * Keeps the id of the batch test whose stats were asked for last and sends every marks upload, per
 * student or per section, to that id, so fetchTestStats must run before an upload. Both uploads
 * build a JSON array and share upload, which turns the int SMS type into a flag for both the
 * request and the view.
 */
package co.valmera.app.ui.tutor.testdetails;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class TestPerformancePresenter<V extends TestPerformanceView> extends ApiPresenter<V> implements MvpPresenter<V> {
    /**
     * The batch test whose stats were fetched last; its marks go up to it.
     */
    private int batchTestId;

    @Inject
    public TestPerformancePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                    CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The stats with the first page of the students' marks.
     */
    @Override
    public void fetchTestStats(int batchTestId, String batchCode, boolean reset) {
        this.batchTestId = batchTestId;
        // A failure reaches the view through onStatsFetchError, which is given here as the third
        // argument to call.
        call(getDataManager().getBatchTestStats(batchTestId, 1, 20, null, true),
                response -> getMvpView().onStatsFetched(response.getData()), () -> getMvpView().onStatsFetchError());
    }

    /**
     * Each student's marks, none for those left empty (absent); smsType YES sends the results by SMS.
     */
    @Override
    public void uploadMarks(int tabIndex, int smsType, ArrayList<StudentMarks> studentMarks, boolean isUploadOrUpdateClick,
                            HashSet<Integer> emptyMarksStudentIds) {
        JsonArray marks = new JsonArray();
        for (StudentMarks student : studentMarks) {
            JsonObject mark = new JsonObject();
            mark.addProperty("studentId", student.getStudentId());
            // An id in emptyMarksStudentIds sends JSON null whatever getMarks holds: student 12
            // with marks of 8.0 in that set goes as studentId 12 with null marks.
            mark.addProperty("marks", emptyMarksStudentIds.contains(student.getStudentId()) ? null : student.getMarks());
            marks.add(mark);
        }
        upload(marks, smsType);
    }

    @Override
    public void uploadSectionMarks(int tabIndex, ArrayList<TestSections> marks, int smsType) {
        // Gson writes the fields of the section list as they are.
        upload(new Gson().toJsonTree(marks).getAsJsonArray(), smsType);
    }

    private void upload(JsonArray marks, int smsType) {
        // True only when smsType equals YES's value; any other int sends no SMS.
        boolean sendSms = smsType == AppConstants.YesNoFlag.YES.getValue();
        // batchTestId stays 0 until fetchTestStats has run.
        call(getDataManager().uploadTestMarks(batchTestId, marks, sendSms), response -> getMvpView().onMarksUploaded(sendSms));
    }

    @Override
    public void deleteTest(int batchTestId, String batchCode) {
        call(getDataManager().deleteTest(batchTestId, batchCode), response -> getMvpView().onTestDeleted());
    }

    @Override
    public boolean isBatchOwner(int ownerId) {
        return ownerId == getDataManager().getTutorId();
    }
}
