/*
 * Keeps a batch's details and the category, course and subject choices while a tutor fills them
 * in, and talks to the server to check the batch code and to load option lists. The three option
 * loads share one path, options. It shows progress, fetches on an IO thread, and then on the main
 * thread hides progress and hands the list to a callback, but only while the view is attached.
 * Each callback stores the list and then opens a selector or resets picks, so the view can read
 * the stored options back through the getters.
 */
package co.valmera.app.ui.tutor.createbatch.batchinfo;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.NameIdListResponse;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Holds a batch's details while they are entered: checks the batch code with the server, and
 * loads the organisation's categories, their courses and the courses' subjects when the
 * organisation sorts batches by category.
 */
public class BatchInfoPresenter<V extends BatchInfoView> extends BasePresenter<V> {

    private BatchBaseModel batch;
    private boolean updateMode;
    /**
     * Starts as the date and time the presenter was built; setBatchDate replaces the whole
     * Calendar.
     */
    private Calendar batchDate = Calendar.getInstance();
    /**
     * The option lists stay null until their load finishes, so earlier getter calls return null.
     */
    private ArrayList<NameId> categoryOptions;
    private NameId selectedCategory;
    private ArrayList<NameId> courseOptions;
    private NameId selectedCourse;
    private ArrayList<NameId> subjectOptions;
    /**
     * A list, since several subjects may be picked, unlike the single category and course.
     */
    private ArrayList<NameId> selectedSubjects;

    @Inject
    public BatchInfoPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                              CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isCategoryEnabled() {
        OrganizationDetails details = readOrganizationDetails();
        // Category selection is on only when stored organisation details exist and their flag
        // equals the YES value; missing details mean off.
        return details != null && details.getToShowCategorySelection() == AppConstants.YesNoFlag.YES.getValue();
    }

    public boolean isAnalyticsEnabled() {
        return isTutor();
    }

    public DataManager getUserDetails() {
        return getDataManager();
    }

    /**
     * Marks the code as being checked, then as free or taken.
     */
    public void validateBatchCode(String batchCode) {
        // Loading is shown and the cross hidden before the request starts.
        getMvpView().setBatchCodeStatus(true, false);
        getCompositeDisposable().add(getDataManager().checkBatchCode(batchCode)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    // A free code clears the cross, and a taken one shows it.
                    if (isViewAttached()) getMvpView().setBatchCodeStatus(false, !response.isAvailable());
                }, throwable -> {
                    // Any failure shows the cross, so a network error looks the same as a taken
                    // code.
                    if (isViewAttached()) getMvpView().setBatchCodeStatus(false, true);
                }));
    }

    /**
     * The view must be attached when this is called, since showProgress runs at once without a
     * check.
     */
    private void options(Observable<NameIdListResponse> call, Consumer<ArrayList<NameId>> onLoaded) {
        getMvpView().showProgress();
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(list -> {
                    // If the view has gone, progress is not hidden and the list is dropped, so the
                    // stored options keep their old values.
                    if (isViewAttached()) {
                        getMvpView().hideProgress();
                        onLoaded.accept(list.getData());
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getMvpView().hideProgress();
                        // Only a RetrofitException is passed on; any other error reaches
                        // handleError as null, with the API_BATCH_OPTIONS label.
                        handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_BATCH_OPTIONS");
                    }
                }));
    }

    public void loadCategories() {
        options(getDataManager().getCategories(), list -> {
            categoryOptions = list;
            // The selector opens only after the list is stored, so getCategoryOptions already
            // returns it.
            getMvpView().openCategorySelector();
        });
    }

    /**
     * Loads the category's courses; open shows them to pick from, else the picks start over.
     */
    public void fetchCourses(NameId category, boolean open) {
        options(getDataManager().getCourses(category.getId()), list -> {
            courseOptions = list;
            // With open false, the new courses are stored without opening a selector, and the view
            // is asked to reset its picks.
            if (open) getMvpView().openCourseSelector();
            else getMvpView().resetSelections();
        });
    }

    public void fetchSubjects(NameId course, boolean open) {
        options(getDataManager().getCourseSubjects(course.getId()), list -> {
            subjectOptions = list;
            // Unlike fetchCourses, open false here only stores the list and asks for no reset.
            if (open) getMvpView().openSubjectSelector();
        });
    }

    public BatchBaseModel getBatch() {
        return batch;
    }

    public void setBatch(BatchBaseModel batch) {
        this.batch = batch;
    }

    public void setUpdateMode(boolean updateMode) {
        this.updateMode = updateMode;
    }

    public Calendar getBatchDate() {
        return batchDate;
    }

    public void setBatchDate(Calendar batchDate) {
        this.batchDate = batchDate;
    }

    public ArrayList<NameId> getCategoryOptions() {
        return categoryOptions;
    }

    public NameId getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(NameId selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public ArrayList<NameId> getCourseOptions() {
        return courseOptions;
    }

    public void setCourseOptions(ArrayList<NameId> courseOptions) {
        this.courseOptions = courseOptions;
    }

    public NameId getSelectedCourse() {
        return selectedCourse;
    }

    public void setSelectedCourse(NameId selectedCourse) {
        this.selectedCourse = selectedCourse;
    }

    public ArrayList<NameId> getSubjectOptions() {
        return subjectOptions;
    }

    public void setSubjectOptions(ArrayList<NameId> subjectOptions) {
        this.subjectOptions = subjectOptions;
    }

    public ArrayList<NameId> getSelectedSubjects() {
        return selectedSubjects;
    }

    public void setSelectedSubjects(ArrayList<NameId> selectedSubjects) {
        this.selectedSubjects = selectedSubjects;
    }
}
