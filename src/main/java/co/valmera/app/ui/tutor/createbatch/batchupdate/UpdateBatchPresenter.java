/*
 * Sends a batch's new subject names to the server and tells the view once it succeeds.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonArray;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class UpdateBatchPresenter<V extends UpdateBatchView> extends ApiPresenter<V> {

    @Inject
    public UpdateBatchPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void updateSubjects(int batchId, List<String> subjects) {
        // Names are copied in the given order, so Maths, Physics becomes ["Maths","Physics"].
        JsonArray names = new JsonArray();
        for (String subject : subjects) {
            names.add(subject);
        }
        // Only a success handler is given here; onBatchUpdated runs after the server accepts the
        // update.
        call(getDataManager().updateBatchSubjects(batchId, names), response -> getMvpView().onBatchUpdated());
    }
}
