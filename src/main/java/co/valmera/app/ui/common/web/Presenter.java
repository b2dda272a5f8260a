package co.valmera.app.ui.common.web;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The web view's presenter: the signed-in user and the hash their pages take in "{hash}", and the
 * permissions a page's requests need.
 */
public class Presenter<V extends co.valmera.app.ui.base.ActivityView> extends BasePresenter<V> {

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public String getHash() {
        return getDataManager().getHash();
    }

    public UserBaseModel getUser() {
        return getCurrentUserModel();
    }

    /**
     * The permissions to ask for a page's request of camera or microphone.
     */
    public String[] getPermissionMessage(String... permissions) {
        return permissions;
    }

    /**
     * The permission to ask for before saving a page's image.
     */
    public String[] getPermissionRationale(String permission) {
        return new String[]{permission};
    }
}
