/*
 * Turns the attendance list's rows into the JSON arrays AttendanceActivity saves, and sends a
 * single remark to the server, reporting back through AttendanceView. Both builders share toJson,
 * so a first mark and an update carry the same studentId, isPresent and remark fields. An update
 * also adds attendanceId and keeps only the rows that changed against a baseline. updateRemark
 * runs its request on the io scheduler, delivers the result on the main one, and drops it if the
 * view has gone.
 */
package co.valmera.app.ui.tutor.attendance.viewmark;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Builds the attendance that AttendanceActivity saves from the list's rows, and saves a remark on
 * a student's record.
 */
public class AttendancePresenter<V extends AttendanceView> extends BasePresenter<V> {

    @Inject
    public AttendancePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * One row as the server reads it; a null remark becomes a JSON null property.
     */
    private JsonObject toJson(AttendanceItem item) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("studentId", item.getStudentId());
        jsonObject.addProperty("isPresent", item.getIsPresent());
        jsonObject.addProperty("remark", item.getRemark());
        return jsonObject;
    }

    /**
     * Every student's row, for a first mark.
     */
    public JsonArray getMarkAttendanceJson(ArrayList<AttendanceItem> items) {
        // An empty list gives an empty array.
        JsonArray jsonArray = new JsonArray();
        for (AttendanceItem item : items) {
            jsonArray.add(toJson(item));
        }
        return jsonArray;
    }

    /**
     * The rows whose presence or remark differ from the baseline's row for the same student, each
     * with its record's id. A student missing from the baseline counts as changed.
     */
    public JsonArray getUpdateAttendanceJson(ArrayList<AttendanceItem> items, ArrayList<AttendanceItem> baseline) {
        // Rows are keyed by student id, so each one finds its baseline in one lookup; if the
        // baseline holds a student twice, the later row wins.
        HashMap<Integer, AttendanceItem> before = new HashMap<>();
        for (AttendanceItem item : baseline) {
            before.put(item.getStudentId(), item);
        }
        JsonArray jsonArray = new JsonArray();
        for (AttendanceItem item : items) {
            AttendanceItem old = before.get(item.getStudentId());
            // Remarks compare with Objects.equals, so two null remarks count as equal. For
            // example, a baseline row that is present with a null remark: a row that is absent
            // with a null remark is sent, and a row that is present with a null remark is left
            // out.
            if (old == null || old.getIsPresent() != item.getIsPresent() || !Objects.equals(old.getRemark(), item.getRemark())) {
                JsonObject jsonObject = toJson(item);
                jsonObject.addProperty("attendanceId", item.getAttendaceId());
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    public void updateRemark(int studentId, int attendanceId, String remark, int batchId, int classId) {
        // Loading shows before subscribing, and either outcome hides it if the view is still
        // attached.
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .updateAttendanceRemark(studentId, attendanceId, remark, batchId, classId)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    getMvpView().onRemarkUpdated();
                }, throwable -> {
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    // An error that is not a RetrofitException only hides the loading and gives no
                    // message.
                    if (throwable instanceof RetrofitException) {
                        handleError((RetrofitException) throwable, null, "API_ATTENDANCE_REMARK");
                    }
                }));
    }
}
