/*
 * Loads the students of one batch and lets the user pick several of them through a child
 * multi-select fragment, then passes the picks to the host activity. The batch code is stored in
 * the arguments by newInstance and read back in onViewCreated, which asks the presenter to fetch
 * the students. onStudentsLoaded then adds the child fragment and fills it once the child signals
 * it is ready. The child's save button leads to onContinueClicked, which filters the selected
 * items and calls the host listener. The host must implement OnFragmentInteractionListener, or
 * attaching throws.
 */
package co.valmera.app.ui.tutor.createbatch.selectstudents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment;

import co.valmera.app.ui.base.BaseFragment;

import java.util.ArrayList;

import javax.inject.Inject;

public class SelectStudentsFragment extends BaseFragment implements SelectStudentsView {

    public static final String TAG = SelectStudentsFragment.class.getSimpleName();

    /**
     * Host activity callback, set in onAttach and cleared in both onDestroy and onDetach, so it is
     * null outside the attached period.
     */
    public OnFragmentInteractionListener listener;

    @Inject
    public Presenter<SelectStudentsView> presenter;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    /**
     * Null until addMultiItemFragment runs, which happens only after students load; each load
     * replaces it with a new child.
     */
    public SelectMultiItemFragment multiItemFragment;

    public static SelectStudentsFragment newInstance(String batchCode) {
        SelectStudentsFragment fragment = new SelectStudentsFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read in onViewCreated, or the presenter receives a null
        // code.
        bundle.putString("PARAM_BATCH_CODE", batchCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_select_chapter_test, container, false);
        setupView(rootView);

        return rootView;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        onProgressShown();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        onProgressHidden();
    }

    @Override
    public void onViewCreated(View rootView) {

        presenter.fetchStudents(getArguments().getString("PARAM_BATCH_CODE"));
    }

    public final void setupView(View rootView) {
        setUnBinder(ButterKnife.bind(this, rootView));
        // Injection has to come before attachView, because the presenter field is only filled by
        // inject.
        getActivityComponent().inject(this);

        presenter.attachView(this);

        setupUi((ViewGroup) rootView);
    }

    private void onContinueClicked() {

        // A null selection and an empty one both just show a message; the listener is called only
        // when at least one item is picked.
        if (multiItemFragment.getSelectedItems() == null || multiItemFragment.getSelectedItems().isEmpty())

            showMessage(getString(R.string.select_at_least_one_student_double_exclamation));
        else
            listener.onStudentsSelected(getSelectedStudents(multiItemFragment.getSelectedItems()));
    }

    /**
     * Keeps the items whose isSelected is true, in list order, and casts each to StudentBaseModel,
     * so every selectable passed here must be a student model. Example: items A (selected), B (not
     * selected), C (selected) give [A, C].
     */
    public final ArrayList<StudentBaseModel> getSelectedStudents(ArrayList<Selectable> items) {

        ArrayList<StudentBaseModel> studentBaseModels = new ArrayList<>();
        for (Selectable selectable : items) {
            if (selectable.isSelected()) {
                studentBaseModels.add((StudentBaseModel) selectable);
            }
        }

        return studentBaseModels;
    }

    public final void addMultiItemFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        multiItemFragment = SelectMultiItemFragment.newInstance(new ArrayList<>(),
                getString(R.string.save_and_continue), true);
        multiItemFragment.setOnSaveListener(this::onContinueClicked);
        // The child goes into frame_layout and is recorded on the child back stack under its own
        // tag.
        fragmentTransaction.add(R.id.frame_layout, multiItemFragment, SelectMultiItemFragment.TAG)
                .addToBackStack(SelectMultiItemFragment.TAG);

        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStudentsLoaded(StudentListModel.StudentList studentList) {
        addMultiItemFragment();
        // Items are handed over in the child's data-ready callback rather than right away, since
        // commit only schedules the transaction and the child is not set up yet.
        multiItemFragment.setOnDataReadyListener(() -> populateStudents(studentList));

    }

    private void populateStudents(StudentListModel.StudentList studentList) {
        multiItemFragment.setItems(studentList.getStudents());
        multiItemFragment.refresh();
    }

    public interface OnFragmentInteractionListener {
        void onStudentsSelected(ArrayList<StudentBaseModel> studentBaseModels);
    }
}
