/*
 * Each request goes through the private call, which shows a loader through subscribeWithLoader. On
 * error it hides the progress dialog and reports server errors under API_FOLDER_DETAIL. A fetch
 * shows the folder, a delete tells the view the folder is gone, and adding or removing a file
 * makes the view refresh. Edit rights need a tutor who is not faculty.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.folderdetail;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * One study-material folder: its files, and for the tutor who keeps it, adding and removing files
 * and deleting the folder.
 */
public class FolderDetailPresenter<V extends FolderDetailView> extends BasePresenter<V> {
    /**
     * Stays -1 until initFolder; the request methods take their own folder id as an argument.
     */
    private int folderId = -1;

    @Inject
    public FolderDetailPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                 CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void initFolder(int folderId) {
        this.folderId = folderId;
    }

    public boolean isUserTutor() {
        return isTutor();
    }

    /**
     * A tutor's faculty sees the folder but does not change it.
     */
    public boolean hasEditRights() {
        return isTutor() && !isFaculty();
    }

    /**
     * Gives back the permissions passed in, as the same array.
     */
    public String[] getPermissions(String... permissions) {
        return permissions;
    }

    private <T> void call(Observable<T> observable, Consumer<T> onSuccess) {
        subscribeWithLoader(observable, onSuccess, throwable -> {
            // The dialog is hidden before the error is handled, so a failed request does not leave
            // it on screen.
            getMvpView().hideProgressDialog();
            if (throwable instanceof RetrofitException) {
                handleError((RetrofitException) throwable, null, "API_FOLDER_DETAIL");
            }
        });
    }

    public void fetchFolderDetail(int folderId) {
        call(getDataManager().getFolderDetail(folderId), model -> getMvpView().showFolderDetail(model.getData()));
    }

    public void deleteFolder(int folderId) {
        call(getDataManager().deleteFolder(folderId), response -> getMvpView().onFolderDeleted());
    }

    public void removeAttachment(int folderId, Attachment attachment) {
        call(getDataManager().removeFolderAttachment(folderId, attachment.getId()), response -> getMvpView().onRefresh());
    }

    public void addAttachment(int folderId, Attachment attachment) {
        call(getDataManager().addFolderAttachment(folderId, attachment.getId()), response -> {
            // Adding a file closes the progress dialog here before the view refreshes.
            getMvpView().hideProgressDialog();
            getMvpView().onRefresh();
        });
    }
}
