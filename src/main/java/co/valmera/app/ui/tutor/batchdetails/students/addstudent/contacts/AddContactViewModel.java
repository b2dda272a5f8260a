/*
 * Sends lists of contacts to one of several server paths and reports the outcome through LiveData.
 * Every add goes through send, which records the path in lastTarget, posts loading and adds the
 * response's added users to addedNameIds. If the response has errors, the result gets an error and
 * errorResult gets the error list; otherwise the result gets the returned students.
 * submitContactErrors resends corrections to lastTarget, so an add must come first. Several
 * getters and setters are aliases that share the same LiveData and fields.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent.contacts;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.data.model.dynamiccards.CTAModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.student.AddContactsResponse;
import co.valmera.app.data.model.student.ContactErrorModel;
import co.valmera.app.data.model.student.StudentErrorModel;
import co.valmera.app.ui.base.Resource;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Adds people to a batch, a course or the organisation's caretakers, from the phone's contacts or
 * typed in. What the server adds comes back in studentsResult; what it refuses comes back in
 * errorResult, to be corrected and sent again.
 */
public class AddContactViewModel extends ViewModel {
    private static final Gson GSON = new Gson();

    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<Resource<ArrayList<StudentBaseModel>>> studentsResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<StudentErrorModel>> errorResult = new MutableLiveData<>();
    /**
     * Only updateContacts posts here; every other add reports on studentsResult.
     */
    private final MutableLiveData<Resource<ArrayList<StudentBaseModel>>> contactsUpdateResult = new MutableLiveData<>();
    /**
     * Grows with every response, and nothing in this class clears it, so it gathers every user
     * added while the ViewModel lives, repeats included.
     */
    private final ArrayList<NameId> addedNameIds = new ArrayList<>();
    private String batchCode;
    private String countryIso = "";
    /**
     * Where the last contacts went, so that corrected ones go to the same place.
     */
    private String lastTarget;

    public AddContactViewModel(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setCountryISO(String countryIso) {
        setCountryIso(countryIso);
    }

    public OrganizationDetails getOrganizationDetails() {
        String json = dataManager.getOrganizationDetailsJson();
        // A missing or empty stored JSON gives null instead of a parse attempt.
        return json == null || json.isEmpty() ? null : GSON.fromJson(json, OrganizationDetails.class);
    }

    public CTAModel getHelpCta() {
        OrganizationDetails details = getOrganizationDetails();
        // Falls back to a new CTAModel, so callers always get an object.
        return details == null || details.getHelpAndSupport() == null ? new CTAModel() : details.getHelpAndSupport();
    }

    public UserBaseModel getCurrentUser() {
        // Built from the stored id and type only; every other field keeps its default.
        UserBaseModel user = new UserBaseModel();
        user.setId(dataManager.getUserId());
        user.setType(dataManager.getUserType());
        return user;
    }

    public ArrayList<NameId> getAddedNameIds() {
        return addedNameIds;
    }

    public MutableLiveData<Resource<ArrayList<StudentBaseModel>>> getStudentsResult() {
        return studentsResult;
    }

    public MutableLiveData<Resource<StudentErrorModel>> getErrorResult() {
        return errorResult;
    }

    public MutableLiveData<Resource<ArrayList<StudentBaseModel>>> getAddContactsResult() {
        return studentsResult;
    }

    public MutableLiveData<Resource<StudentErrorModel>> getStudentErrorResult() {
        return errorResult;
    }

    public MutableLiveData<Resource<ArrayList<StudentBaseModel>>> getContactsUpdateResult() {
        return contactsUpdateResult;
    }

    /**
     * Every request carries the country code, the caller's flag and the contacts serialised by
     * Gson; ContactModel and ContactErrorModel lists both go under the same contacts key.
     */
    private JsonObject body(List<?> contacts, int flag) {
        JsonObject body = new JsonObject();
        body.addProperty("countryIso", countryIso);
        body.addProperty("flag", flag);
        body.add("contacts", GSON.toJsonTree(contacts));
        return body;
    }

    private void send(String target, List<?> contacts, int flag, MutableLiveData<Resource<ArrayList<StudentBaseModel>>> result) {
        // Recorded before the request, so even a send that fails changes where later corrections
        // go.
        lastTarget = target;
        result.setValue(Resource.loading());
        Observable<AddContactsResponse> call = dataManager.addContacts(target, body(contacts, flag));
        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Added users are kept even when the same response also reports errors.
                    addedNameIds.addAll(response.getAddedUsers());
                    StudentErrorModel errors = response.getErrors();
                    // A partial success counts as an error on result, carrying the server's
                    // message, while the refused contacts go to errorResult to be corrected.
                    if (errors != null && !errors.getErrorList().isEmpty()) {
                        result.setValue(Resource.error(new IllegalStateException(response.getMessage())));
                        errorResult.setValue(Resource.success(errors));
                    } else {
                        result.setValue(Resource.success(response.getData()));
                    }
                }, throwable -> result.setValue(Resource.error(throwable))));
    }

    public void addStudents(ArrayList<ContactModel> contacts, int flag) {
        send("batches/" + batchCode + "/students", contacts, flag, studentsResult);
    }

    public void addContacts(ArrayList<ContactModel> contacts) {
        // Uses flag 1, the same flag the caretaker, parent and correction sends use; addStudents
        // lets the caller pick another.
        addStudents(contacts, 1);
    }

    public void addFacultyContacts(ArrayList<ContactModel> contacts, int flag) {
        send("batches/" + batchCode + "/faculty-contacts", contacts, flag, studentsResult);
    }

    public void addStudentsToCourse(ArrayList<ContactModel> contacts, int courseId, int flag) {
        send("courses/" + courseId + "/students", contacts, flag, studentsResult);
    }

    public void addPaymentCaretakers(ArrayList<ContactModel> contacts) {
        send("caretakers/payment/contacts", contacts, 1, studentsResult);
    }

    public void addEnquiryCaretakers(ArrayList<ContactModel> contacts) {
        send("caretakers/enquiry/contacts", contacts, 1, studentsResult);
    }

    public void addParent(ContactModel contact, int studentId) {
        ArrayList<ContactModel> contacts = new ArrayList<>();
        contacts.add(contact);
        send("students/" + studentId + "/parents", contacts, 1, studentsResult);
    }

    public void submitContactErrors(ArrayList<ContactErrorModel> errorList) {
        // lastTarget is null until some send has run, so an add must come first for corrections to
        // reach the right path.
        send(lastTarget, errorList, 1, studentsResult);
    }

    public void submitErrorList(ArrayList<ContactErrorModel> errorList) {
        submitContactErrors(errorList);
    }

    /**
     * Sends the corrected contacts of the error list screen to the batch.
     */
    public void updateContacts(ArrayList<ContactErrorModel> errorList) {
        // Unlike submitContactErrors, this always goes to the batch's students path and reports on
        // contactsUpdateResult, while refused contacts still land on errorResult.
        send("batches/" + batchCode + "/students", errorList, 1, contactsUpdateResult);
    }

    @Override
    protected void onCleared() {
        // dispose rather than clear: the ViewModel is finished, and any later add would be
        // disposed at once.
        disposables.dispose();
    }
}
