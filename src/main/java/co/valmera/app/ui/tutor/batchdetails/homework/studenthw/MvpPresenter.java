package co.valmera.app.ui.tutor.batchdetails.homework.studenthw;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads a student's submission of a homework, saves its status and remarks, and reminds the
 * student to submit.
 */
public class MvpPresenter<V extends HomeworkView> extends BasePresenter<V> {

    private String batchId;

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                       CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The batch whose homework this is.
     */
    public void getStudentHwDetail(String batchId) {
        this.batchId = batchId;
    }

    public void fetchSubmissionDetail(int homeworkId, int studentHwId) {
        call(getDataManager().getHomeworkSubmission(homeworkId, studentHwId),
                response -> getMvpView().showDetails(response.getData()), "API_HOMEWORK_SUBMISSION");
    }

    public void submitStatus(int homeworkId, int studentHwId, JsonObject body) {
        call(getDataManager().updateHomeworkSubmission(homeworkId, studentHwId, body),
                response -> getMvpView().onSubmitSuccess(), "API_HOMEWORK_STATUS");
    }

    public void sendReminder(int homeworkId, int studentHwId) {
        call(getDataManager().remindHomeworkSubmission(homeworkId, studentHwId),
                response -> getMvpView().onCloseRequested(), "API_HOMEWORK_REMIND");
    }

    /**
     * Whether students are told by SMS (and voice notes may be sent): the tutor's SMS setting.
     */
    public int getNotifyFlag() {
        return getDataManager().getSmsSetting();
    }

    public String getMimeType(String path) {
        return path == null ? null : URLConnection.guessContentTypeFromName(path);
    }

    /**
     * The permissions of those given that the app does not hold yet.
     */
    public String[] getMissingPermissions(String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getMvpView().getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
