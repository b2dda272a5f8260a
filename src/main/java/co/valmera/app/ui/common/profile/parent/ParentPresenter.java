/*
 * Saves a parent record on the server. addParent posts for a student id, and updateParent posts
 * for a parent id with the user type added. Both build the same JSON body and share one save
 * routine. save shows loading and runs the call on the IO scheduler. Back on the main thread it
 * hides loading and then reports success or passes a Retrofit error to the base presenter's
 * handler, unless the view has gone.
 */
package co.valmera.app.ui.common.profile.parent;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Adds a parent to a student, or changes a parent's name and contacts, on the server.
 */
public class ParentPresenter<V extends ParentView> extends BasePresenter<V> {

    @Inject
    public ParentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public OrganizationDetails getOrganizationDetails() {
        // Hands back whatever the base presenter's readOrganizationDetails returns.
        return readOrganizationDetails();
    }

    public void addParent(String name, String mobile, String email, int studentId) {
        save(getDataManager().addParent(studentId, body(name, mobile, email)));
    }

    public void updateParent(String name, String mobile, String email, int parentId, int userType) {
        JsonObject body = body(name, mobile, email);
        // Added after the shared body is built, so update requests carry userType and add requests
        // do not.
        body.addProperty("userType", userType);
        save(getDataManager().updateParent(parentId, body));
    }

    /**
     * The number goes with the organisation's dialling code (its settings' countryISO, "91"), as
     * the server keeps numbers.
     */
    private JsonObject body(String name, String mobile, String email) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // An empty string leaves the key out instead of sending "", and both inputs must be
        // non-null. The organisation's countryISO is joined to the number as plain text, with no
        // separator.
        if (!mobile.isEmpty()) {
            body.addProperty("mobile", getDataManager().getOrgData().getCountryISO() + mobile);
        }
        if (!email.isEmpty()) {
            body.addProperty("email", email);
        }
        return body;
    }

    private void save(Observable<BaseResponseModel> call) {
        getMvpView().showLoading();
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    // Checked first because the response can arrive after the screen has detached.
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    getMvpView().onParentSaved();
                }, throwable -> {
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    // Only a RetrofitException reaches the handler, tagged API_SAVE_PARENT. Any
                    // other throwable ends with loading hidden and no message.
                    if (throwable instanceof RetrofitException) {
                        handleError((RetrofitException) throwable, null, "API_SAVE_PARENT");
                    }
                }));
    }
}
