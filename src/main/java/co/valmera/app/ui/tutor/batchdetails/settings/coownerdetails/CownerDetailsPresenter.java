/*
 * Sends add and remove requests for a batch's faculty and the organisation's caretakers, and each
 * request reports back through its own view callback. The three caretaker adds differ only in the
 * kind they pass: payment, enquiry or assignee. Every add sends the same contact body of name,
 * mobile, email and the view's country code, and every request goes through the base presenter's
 * call under one tag.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Adds and removes a batch's co-owners (faculty) and the organisation's caretakers of payments and
 * enquiries, and its enquiry assignees.
 */
public class CownerDetailsPresenter<V extends CownerDetailsView> extends BasePresenter<V> {

    @Inject
    public CownerDetailsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                  CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The organisation's stored settings: which contact details are mandatory, the mobile pattern.
     */
    public OrganizationDetails getSettings() {
        OrganizationDetails details = readOrganizationDetails();
        // With nothing stored, a new empty object is returned, so callers need no null check.
        return details != null ? details : new OrganizationDetails();
    }

    private JsonObject contact(String name, String mobile, String email) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("mobile", mobile);
        body.addProperty("email", email);
        // The country code is read from the view when the request is built, so the view must be
        // able to supply it whenever an add is called.
        body.addProperty("countryISO", getMvpView().getCountryIso());
        return body;
    }

    public void addFaculty(String batchCode, String name, String mobile, String email) {
        call(getDataManager().addBatchFaculty(batchCode, contact(name, mobile, email)), response -> {
            // The server may or may not return the new co-owner: with data the view gets its
            // details, and without data it gets a plain confirmation.
            if (response.getData() != null) {
                getMvpView().onCownerAddedWithDetails(response.getData());
            } else {
                getMvpView().onCownerAdded();
            }
        }, "API_COWNER");
    }

    public void removeFaculty(int batchId, int tutorId) {
        call(getDataManager().removeBatchFaculty(batchId, tutorId), response -> getMvpView().onCownerDeleted(), "API_COWNER");
    }

    public void addCaretaker(String name, String mobile, String email) {
        call(getDataManager().addCaretaker("payment", contact(name, mobile, email)), response -> getMvpView().onCaretakerAdded(), "API_COWNER");
    }

    public void addCareTicker(String name, String mobile, String email) {
        call(getDataManager().addCaretaker("enquiry", contact(name, mobile, email)), response -> getMvpView().onEnquiryCaretakerAdded(), "API_COWNER");
    }

    public void addAssignee(String name, String mobile, String email) {
        // Assignees are added as caretakers of kind assignee and confirmed through
        // onCaretakerAdded, the same callback that payment caretakers use.
        call(getDataManager().addCaretaker("assignee", contact(name, mobile, email)), response -> getMvpView().onCaretakerAdded(), "API_COWNER");
    }

    public void removeCaretaker(int tutorId) {
        call(getDataManager().removeCaretaker("payment", tutorId), response -> getMvpView().onPaymentCaretakerDeleted(), "API_COWNER");
    }

    /**
     * Of the caretaker kinds, only payment and enquiry can be removed here.
     */
    public void removeCareTicker(int tutorId) {
        call(getDataManager().removeCaretaker("enquiry", tutorId), response -> getMvpView().onEnquiryCaretakerDeleted(), "API_COWNER");
    }
}
