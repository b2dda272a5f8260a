package co.valmera.app.ui.tutor.attendance;

import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BasePresenter2;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * Loads and saves a class's attendance for AttendanceActivity. classId -1 means the batch's
 * attendance on a day without a class.
 */
public interface MvpPresenter<V extends AttendanceView> extends BasePresenter2<V> {

    void fetchAttendance(int batchId, String date, int classId);

    void submitAttendance(int batchId, String date, JsonArray attendance, boolean sendSms, int classId, String topic);

    void submitAttendanceUpdate(int batchId, String date, JsonArray attendance, boolean sendSms, int classId);

    void updateTopic(int batchId, String date, String topic, int classId);

    List<HelpVideoData> getHelpVideos();

    boolean isBatchOwner(int ownerId);
}
