/*
 * Collects a batch's name, code, start date and, when the presenter enables categories, its
 * category, course and subjects, then passes a new BatchBaseModel to the host activity. The
 * arguments set the presenter's batch and mode, and the form is then prefilled from that batch.
 * The batch code is checked after a pause in typing, and the tick or cross it shows gates
 * submission. Category, course and subject are picked in SelectActivity and come back through
 * onActivityResult, where each change resets the choices that depend on it. The presenter loads
 * option lists and validates codes asynchronously, and calls back through the BatchInfoView
 * methods.
 */
package co.valmera.app.ui.tutor.createbatch.batchinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.content.ContextCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity;

import co.valmera.app.data.analytics.EventTracker;
import co.valmera.app.data.analytics.events.Analytics;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog;
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment;
import co.valmera.app.ui.common.utils.listeners.DateSetListener;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * The fragment is also the TextWatcher for the batch name, which derives a code from it, and an
 * item-selected listener whose first callback is ignored. State is split between the view widgets
 * and the presenter, which holds the batch, the selections and the cached option lists.
 */
public class BatchInfoFragment extends BaseFragment implements BatchInfoView,
        AdapterView.OnItemSelectedListener, TextWatcher {
    public static final String TAG = BatchInfoFragment.class.getSimpleName();

    @BindView(R.id.et_batch_name)
    public EditText et_batch_name;

    @BindView(R.id.et_batch_code)
    public EditText et_batch_code;

    @BindView(R.id.iv_tick)
    public ImageView iv_tick;

    @BindView(R.id.rl_progress_bar_batch_code)
    public RelativeLayout rl_progress_bar_batch_code;

    @BindView(R.id.progressBar)
    public ProgressBar progressBar;

    @BindView(R.id.b_done)
    public Button b_done;

    @BindView(R.id.tv_batch_create_date)
    public TextView tv_batch_create_date;

    @BindView(R.id.tv_select_category)
    public TextView tv_select_category;

    @BindView(R.id.tv_select_course)
    public TextView tv_select_course;

    @BindView(R.id.tv_select_subject)
    public TextView tv_select_subject;

    @Inject
    public BatchInfoPresenter<BatchInfoView> presenter;

    /**
     * Created with the constructing thread's looper. Timer callbacks post through it so that code
     * validation touches views on that thread, not on the Timer thread.
     */
    public final Handler handler = new Handler();

    /**
     * Set in onAttach from the host context and cleared in onDestroy; submission calls
     * onBatchSubmitted on it.
     */
    public BatchActionListener listener;

    @BindView(R.id.ll_categories)
    public LinearLayout ll_categories;

    @BindView(R.id.ll_subjects)
    public LinearLayout ll_subjects;

    @BindView(R.id.ll_course)
    public LinearLayout ll_course;

    /**
     * batchCodeAvailable is written only by setBatchCodeStatus and must be true before
     * onSubmitClicked builds a model. isDuplicate comes from the "param_is_duplicate" argument and
     * makes populateFromBatch use today's date.
     */
    public boolean batchCodeAvailable,isDuplicate = false;

    /**
     * Replaced in populateFromBatch by the date the form starts with. onSubmitClicked compares the
     * chosen date against it to decide whether to ask for confirmation.
     */
    public Date initialDate=Calendar.getInstance().getTime();

    /**
     * isFirstSelection swallows the first onItemSelected call. focusGained becomes true the first
     * time the batch code field gains focus, and only when categories are off.
     */
    public boolean isFirstSelection = false, focusGained = false;

    /**
     * The isDuplicate parameter is stored under "param_is_update" and duplicateFlow under
     * "param_is_duplicate". setUp reads those same keys, so the keys, not the parameter names,
     * decide the behaviour.
     */
    public static BatchInfoFragment newInstance(BatchBaseModel batch, boolean isDuplicate,Boolean duplicateFlow) {
        Bundle args = new Bundle();
        args.putParcelable("param_batch", batch);
        args.putBoolean("param_is_update", isDuplicate);
        args.putBoolean("param_is_duplicate",duplicateFlow);
        BatchInfoFragment fragment = new BatchInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUp(View view) {
        // Arguments are read before the watchers and the prefill, because populateFromBatch needs
        // the batch, the mode and isDuplicate to be set.
        this.isDuplicate = getArguments().getBoolean("param_is_duplicate",false);
        presenter.setBatch((BatchBaseModel) getArguments().getParcelable("param_batch"));
        presenter.setUpdateMode(getArguments().getBoolean("param_is_update"));

        // Watchers are attached before the prefill, so setting the stored code in
        // populateFromBatch also starts a debounced validation of it.
        setupBatchCodeWatchers();
        populateFromBatch();
        if (!presenter.isCategoryEnabled()) {
            ll_categories.setVisibility(View.GONE);
            ll_course.setVisibility(View.GONE);
            ll_subjects.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.et_enter_batch_name)
    public void onEnterBatchNameClicked() {
        showKeyboard();
        et_batch_name.requestFocus();
    }

    @OnClick(R.id.ll_enter_batch_code)
    public void onEnterBatchCodeClicked() {
        showKeyboard();
        et_batch_code.requestFocus();
    }

    /**
     * Method ensures validity of the batch code entered by the user
     */
    public final void setupBatchCodeWatchers() {
        if (!presenter.isCategoryEnabled()) {
            et_batch_name.addTextChangedListener(this);
            et_batch_code.setOnFocusChangeListener(this::onFocusChanged);
        }
        et_batch_code.addTextChangedListener(new TextWatcher() {
            // Each edit cancels the current Timer and schedules a new one, so validation runs
            // once, 500 ms after the last change. A cancelled Timer cannot be reused, which is why
            // a fresh one is created every time.
            Timer timer = new Timer();
            private final long DELAY = 500; // milliseconds

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(() -> {
                                    // The view may be gone by the time the delayed task runs.
                                    // Skipping it then keeps the widget calls from running on a
                                    // destroyed layout.
                                    if (getView() != null) validateCode(s);
                                });
                            }
                        },
                        DELAY
                );
            }

            private void validateCode(Editable s) {

                // For example, "ab cd" becomes "abcd". The text is rewritten and the cursor moved
                // to the end, which fires this watcher again, so the cleaned value is checked on
                // the next pass instead of this one.
                String batchCode = String.valueOf(s).replace(" ", "");


                if (!String.valueOf(s).equals(batchCode)) {
                    et_batch_code.setText(batchCode);
                    et_batch_code.setSelection(et_batch_code.getText().length());
                } else {
                    // Failing this check marks the code unavailable without asking the server,
                    // which also blocks submit.
                    if (!AppUtils.isAlphaNumeric(batchCode)) {
                        showToast(getString(R.string.batch_code_only_alpha_numeric));
                        setBatchCodeStatus(false, true);
                        return;
                    }
                    if (presenter.getBatch() != null &&
                            presenter.getBatch().getBatchCode() != null) {
                        // The match ignores case, so "ABCD" matches a stored "abcd". With
                        // categories on, the batch's own code counts as available without a server
                        // call. Otherwise it is rechecked like any other code.
                        if (presenter.getBatch().getBatchCode().toLowerCase().equals(batchCode.toLowerCase())) {
                            if (presenter.isCategoryEnabled()) {
                                setBatchCodeStatus(false, false);
                            } else if (batchCode.length() > 3) {
                                presenter.validateBatchCode(batchCode);
                            } else {
                                setBatchCodeStatus(false, true);
                            }
                        } else {
                            // A trace: "abc" (3 characters) shows the cross right away, while
                            // "abcd" (4) starts presenter.validateBatchCode, which reports back
                            // through setBatchCodeStatus.
                            if (batchCode.length() > 3) {
                                presenter.validateBatchCode(batchCode);
                            } else {
                                setBatchCodeStatus(false, true);
                            }
                        }
                    } else {
                        if (batchCode.length() > 3) {
                            presenter.validateBatchCode(batchCode);
                        } else {
                            setBatchCodeStatus(false, true);
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BatchActionListener. Any other host fails fast here
        // with a RuntimeException and never reaches the form.
        if (context instanceof BatchActionListener) {
            listener = (BatchActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_batch_info, container, false);
        bindViews(view);
        return view;
    }

    /**
     * The order matters. The view fields must be bound, the presenter then injected into the
     * non-null field, and only then can attachView run, since presenter is null until inject.
     */
    public final void bindViews(View view) {
        setUnBinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        // Drops pending validation posts. A Timer task that fires later is still stopped by the
        // getView() check.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null)
            presenter.detachView();
        listener = null;
        super.onDestroy();
    }

    /**
     * The name is set before the code, so the name watcher's derived code is then overwritten by
     * the stored code when categories are off. Empty fields are left as they are. Category, course
     * and subjects are restored only when categories are on and the id is non-zero.
     */
    public final void populateFromBatch() {
        if (presenter.getBatch() != null) {
            BatchBaseModel batchModel = presenter.getBatch();
            if (batchModel.getName() != null && !TextUtils.isEmpty(batchModel.getName()))
                et_batch_name.setText(batchModel.getName());
            if (batchModel.getBatchCode() != null && !TextUtils.isEmpty(batchModel.getBatchCode()))
                et_batch_code.setText(batchModel.getBatchCode());
            if (presenter.isCategoryEnabled()) {
                if (batchModel.getCategoryName() != null && batchModel.getCategoryId() != 0) {
                    setCategory(new NameId(batchModel.getCategoryName(), batchModel.getCategoryId()));
                }
                if (batchModel.getCourseName() != null && batchModel.getCourseId() != 0) {
                    presenter.setSelectedCourse(new NameId(batchModel.getCourseName(), batchModel.getCourseId()));
                    tv_select_course.setText(presenter.getSelectedCourse().getName());
                } else {
                    tv_select_course.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                }
                if (batchModel.getSubjects() != null && batchModel.getSubjects().size() > 0) {
                    presenter.setSelectedSubjects(batchModel.getSubjects());
                    // singletonList wraps the whole list, so join yields the list's own string
                    // form, such as "[A, B]", and the brackets are then stripped to give "A, B".
                    // Any brackets inside names are stripped too.
                    tv_select_subject.setText(TextUtils.join(", ", Collections.singletonList(batchModel.getSubjects()))
                            .replace("[", "").replace("]", ""));
                } else {
                    tv_select_subject.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                }
            }
            if (!TextUtils.isEmpty(batchModel.getCreatedDate())) {
                // In the duplicate flow the start date is reset to now. Otherwise the stored
                // ISO-style timestamp is parsed into the presenter's date.
                if(isDuplicate){
                    Calendar calendar = Calendar.getInstance();
                    presenter.setBatchDate(calendar);
                }
                else{
                    Calendar c = DateUtils.Companion.parse(batchModel.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    presenter.setBatchDate(c);
                }
            }
        }
        // Runs even without a batch, so presenter.getBatchDate() must never return null. The
        // captured date is the baseline for the confirmation check in onSubmitClicked.
        initialDate = presenter.getBatchDate().getTime();
        updateCreateDateLabel();

    }


    /**
     * The placeholder text set here is what onSelectSubjectClicked compares against to decide
     * whether a course has been chosen.
     */
    public final void resetCourseSelection() {
        presenter.setSelectedCourse(null);
        tv_select_course.setText("Select Course");
        tv_select_course.setTextColor(getContext().getResources().getColor(R.color.color_666666));

    }

    /**
     * Clearing the cached subject options makes the next subject tap fetch a fresh list for the
     * current course.
     */
    public final void resetSubjectSelection() {
        presenter.setSubjectOptions(null);
        presenter.setSelectedSubjects(null);
        tv_select_subject.setText("Select Subjects");
        tv_select_subject.setTextColor(getContext().getResources().getColor(R.color.color_666666));
    }

    public final void updateCreateDateLabel() {
        tv_batch_create_date.setText(AppUtils.formatDate(presenter.getBatchDate().getTime(), DateUtils.DISPLAY_DATE_FORMAT));
    }

    @Override
    public void setBatchCodeStatus(boolean loading, boolean showCross) {
        if (loading) {
            rl_progress_bar_batch_code.setVisibility(View.VISIBLE);
        } else {
            rl_progress_bar_batch_code.setVisibility(View.GONE);
        }

        if (showCross == true) {
            batchCodeAvailable = false;
            et_batch_code.setTextColor(ContextCompat.getColor(getActivity(), R.color.red3));
            final Drawable crossDrawable = getResources().getDrawable(R.drawable.ic_close_cross_red);
            crossDrawable.setBounds(0, 0, crossDrawable.getIntrinsicWidth(), crossDrawable.getIntrinsicHeight());
            iv_tick.setVisibility(View.GONE);
            et_batch_code.setError(getString(R.string.batch_code_not_avaialble), crossDrawable);
        } else {
            batchCodeAvailable = true;
            et_batch_code.setTextColor(ContextCompat.getColor(getActivity(), R.color.ForestGreen));
            iv_tick.setVisibility(View.VISIBLE);
        }
    }


    @OnClick(R.id.ll_select_date)
    public void onSelectBatchCreationClicked() {
        hideKeyboard();
        final DatePickerFragment datePickerFragment = new DatePickerFragment();
        // Both branches cap the picker at today. With categories on, the cap is the earlier of
        // today and the current batch date. For example, a batch dated ten days ago cannot be
        // moved forward, and a future date is capped at today.
        Long currentMillis = Calendar.getInstance().getTimeInMillis();
        if(presenter.isCategoryEnabled())
        {
            Long maxMillis = presenter.getBatchDate().getTimeInMillis();
            Calendar.getInstance().getTimeInMillis();
            currentMillis = maxMillis > currentMillis ? currentMillis : maxMillis;
            datePickerFragment.setMaxDate(currentMillis);
        }
        else
        {
            datePickerFragment.setMaxDate(currentMillis);
        }

        // The picker opens on the current batch date. The listener then changes the presenter's
        // Calendar in place, so other readers of getBatchDate see the new day without a setter
        // call.
        datePickerFragment.setDate(presenter.getBatchDate().get(Calendar.YEAR), presenter.getBatchDate().get(Calendar.MONTH), presenter.getBatchDate().get(Calendar.DAY_OF_MONTH));
        datePickerFragment.setListener(new DateSetListener() {
            @Override
            public void onDateSet(int y, int m, int d) {

                presenter.getBatchDate().set(Calendar.YEAR, y);
                presenter.getBatchDate().set(Calendar.MONTH, m);
                presenter.getBatchDate().set(Calendar.DAY_OF_MONTH, d);
                refreshDateLabel(BatchInfoFragment.this);

            }
        });
        datePickerFragment.show(getChildFragmentManager(), DatePickerFragment.TAG);
    }


    public static void refreshDateLabel(BatchInfoFragment dialog) {
        dialog.updateCreateDateLabel();
    }

    @OnClick(R.id.ll_select_category)
    public void onSelectCategoryClicked() {
        et_batch_code.clearFocus();
        et_batch_name.clearFocus();
        // Options are cached after the first load. Until then the presenter loads them, and it is
        // expected to call openCategorySelector when they arrive.
        if (presenter.getCategoryOptions() != null) openCategorySelector();
        else presenter.loadCategories();
    }

    @OnClick(R.id.ll_select_course)
    public void onSelectCourseClicked() {
        // The "Select Category" placeholder set by selectDefaultCategory counts as no choice, so
        // the id-0 entry can never be used to fetch courses.
        if (getSelectedCategory() == null || "Select Category".equals(presenter.getSelectedCategory().getName())) {
            showToast(getString(R.string.please_select_category));
            return;
        }
        et_batch_code.clearFocus();
        et_batch_name.clearFocus();
        if (presenter.getCourseOptions() != null) openCourseSelector();
        else {
            presenter.fetchCourses(getSelectedCategory(), true);
        }
    }

    @OnClick(R.id.ll_select_subject)
    public void onSelectSubjectClicked() {

        // Whether a course is chosen is decided by the label text, not by the presenter's course.
        // Until a course label is shown, a toast asks for the category and course, or for the
        // course alone.
        if (tv_select_course.getText().equals("Select Course")) {
            if (getSelectedCategory() == null) {
                showToast(getString(R.string.please_select_category_and_course));
            } else if (presenter.getSelectedCourse() == null) {
                showToast(getString(R.string.please_select_course));
            } else {
                showToast(getString(R.string.please_select_course));
            }
            return;
        }
        et_batch_code.clearFocus();
        et_batch_name.clearFocus();

        if (presenter.getSubjectOptions() != null) openSubjectSelector();
        else {
            presenter.fetchSubjects(presenter.getSelectedCourse(), true);
        }
    }


    @OnClick(R.id.b_done)
    public void onSubmitClicked() {
        // The checks run in order: the name must be non-blank and at least 5 characters, the code
        // check must not be in progress, the code must be available, and a date must be shown.
        // Each failure shows a toast and builds nothing.
        if (TextUtils.isEmpty(String.valueOf(et_batch_name.getText()).trim())) {
            showToast(getString(R.string.enter_batch_name));
        } else if (et_batch_name.length() < 5) {
            showToast(getString(R.string.batch_name_min_5));
        } else {
            if (rl_progress_bar_batch_code.getVisibility() == View.VISIBLE) {
                showToast(getString(R.string.checking_batch_code));
            } else {
                if (batchCodeAvailable) {
                    if (!TextUtils.isEmpty(tv_batch_create_date.getText())) {
                        final BatchBaseModel batchModel = new BatchBaseModel();
                        batchModel.setName(String.valueOf(et_batch_name.getText()).trim());
                        // The code is sent in lower case, and the date uses the same pattern that
                        // populateFromBatch parses.
                        batchModel.setBatchCode(String.valueOf(et_batch_code.getText()).toLowerCase());
                        batchModel.setCreatedDate(AppUtils.formatMillis(presenter.getBatchDate().getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                        // If categories are on and at least a category or a course is chosen,
                        // subjects are required. A missing subject ends the submit with the toast
                        // that matches the first missing choice. With neither chosen, the batch is
                        // submitted without category data.
                        if (presenter.isCategoryEnabled() && (getSelectedCategory() != null || presenter.getSelectedCourse() != null)) {
                            if (presenter.getSelectedSubjects() != null) {
                                batchModel.setSubjects(presenter.getSelectedSubjects());
                                batchModel.setCategoryName(getSelectedCategory().getName());
                                batchModel.setCategoryId(getSelectedCategory().getId());
                                batchModel.setCourseName(presenter.getSelectedCourse().getName());
                                batchModel.setCourseId(presenter.getSelectedCourse().getId());

                            } else {
                                if (getSelectedCategory() == null)
                                    showToast(getString(R.string.please_select_category));
                                else if (presenter.getSelectedCourse() == null)
                                    showToast(getString(R.string.please_select_course_subject));
                                else
                                    showToast(getString(R.string.please_select_subject));
                                return;
                            }
                        }

                        // Analytics failures are logged and swallowed so that tracking can never
                        // stop the submission below.
                        try {
                            if (presenter.isCategoryEnabled() && presenter.isAnalyticsEnabled()) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("batch_id", presenter.getBatch() != null ? presenter.getBatch().getBatchId() : batchModel.getBatchId());
                                map.put("batch_name", batchModel.getName());
                                map.put("tutor_id", presenter.getUserDetails().getTutorId());
                                Analytics.INSTANCE.track("batch_details_edit_saved", map, requireContext());
                            } else if(presenter.isAnalyticsEnabled()){
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("ACTION", "Batch create");
                                map.put("batchCode", batchModel.getBatchCode());
                                map.put("batchName", batchModel.getName());
                                EventTracker.INSTANCE.track(map,requireContext());
                            }
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                        }
                        // The dialog appears only with categories on, when the starting date is
                        // earlier than now and the chosen date is later than that starting date.
                        // For example, moving a batch that started on the 1st to the 5th asks for
                        // confirmation, while keeping the 1st or choosing earlier submits at once.
                        if (presenter.isCategoryEnabled()) {
                            Date beforeDate = initialDate;
                            Date afterDate = Calendar.getInstance().getTime();
                            Date selected = presenter.getBatchDate().getTime();
                            if (beforeDate.before(afterDate)) {
                                SimpleDateFormat sdf = new SimpleDateFormat(DateUtils.DISPLAY_DATE_FORMAT, Locale.getDefault());
                                if (selected.after(beforeDate)) {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(requireContext(), 4, R.drawable.ic_delete_dialog,
                                            getString(R.string.alert), getString(R.string.you_will_lose_all_attendance),
                                            getString(R.string.confirm_caps), new ConfirmDialog.ConfirmDialogListener() {
                                        @Override
                                        public void onConfirm(int requestCode) {
                                            // On confirm the batch is submitted, and cancel simply
                                            // closes the dialog with nothing sent.
                                            listener.onBatchSubmitted(batchModel);
                                        }

                                        @Override
                                        public void onCancel(int requestCode) {

                                        }
                                    }, true, getString(R.string.cancel), true);

                                    confirmDialog.show();
                                } else {
                                    listener.onBatchSubmitted(batchModel);
                                }
                            } else {
                                listener.onBatchSubmitted(batchModel);
                            }

                        } else {
                            listener.onBatchSubmitted(batchModel);
                        }
                    } else {
                        showToast(getString(R.string.select_batch_start_date));
                    }
                } else {
                    showToast(getString(R.string.batch_code_not_avaialbe));
                }
            }
        }
    }

    @Override
    public void openCategorySelector() {
        // Each opener passes the presenter's cached options, which must be loaded first.
        launchSelectActivity(presenter.getCategoryOptions(), AppConstants.AddOptionType.Category);
    }

    @Override
    public void selectDefaultCategory() {
        // A placeholder with id 0, which onSelectCourseClicked treats as no category.
        setCategory(new NameId("Select Category", 0));
    }

    @Override
    public void openCourseSelector() {
        launchSelectActivity(presenter.getCourseOptions(), AppConstants.AddOptionType.Course);
    }

    @Override
    public void openSubjectSelector() {
        launchSelectActivity(presenter.getSubjectOptions(), AppConstants.AddOptionType.Subject);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Registered on the name field only when categories are off. A blank name clears the code and
     * shows a toast. Otherwise AppUtils.toBatchCode derives the code, and setting it starts the
     * code field's debounced validation.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString().trim())) {
            showToast(getString(R.string.batch_name_cannot_empty));
            et_batch_code.setText("");
            return;
        }
        String batchCode = AppUtils.toBatchCode(s.toString());
        et_batch_code.setText(batchCode);
    }

    @Override
    public void resetSelections() {
        resetSubjectSelection();
        resetCourseSelection();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
        // The first callback is ignored and only sets the flag, so the initial selection does not
        // reset course and subject.
        if (!isFirstSelection) {
            isFirstSelection = true;
            return;
        }
        et_batch_code.clearFocus();
        et_batch_name.clearFocus();
        hideKeyboard();
        // Position 0 is treated as no category: the cached courses are cleared and the label
        // greyed. Any other position fetches courses and darkens the text. The first child of
        // parent must be a CheckedTextView for these casts.
        if (i != 0) {
            presenter.fetchCourses(getSelectedCategory(), false);
            ((CheckedTextView) parent.getChildAt(0)).setTextColor(getContext().getResources().getColor(R.color.color_DE000000));
        } else {
            presenter.setCourseOptions(null);
            ((CheckedTextView) parent.getChildAt(0)).setTextColor(getContext().getResources().getColor(R.color.color_666666));
        }

        // Any real selection change clears subject and course, since both depend on the category.
        resetSubjectSelection();
        resetCourseSelection();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do Nothing
    }

    public final NameId getSelectedCategory() {
        return presenter.getSelectedCategory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code used by every launchSelectActivity call. The extras read here
        // are the keys that method sends, which SelectActivity returns.
        if (requestCode == 1234) {
            AppConstants.AddOptionType addOptionType = (AppConstants.AddOptionType) data.getSerializableExtra("param_add_option_type");
            if (resultCode == Activity.RESULT_OK) {
                if (addOptionType == AppConstants.AddOptionType.Category) {
                    setCategory((NameId) data.getParcelableExtra("param_selected_item"));
                } else if (addOptionType == AppConstants.AddOptionType.Course) {
                    // The returned list is cached so that reopening the selector skips another
                    // fetch.
                    presenter.setCourseOptions(data.getParcelableArrayListExtra("param_selectable_list"));

                    if (presenter.getSelectedCourse() != null) {
                        // Subjects are reset only when a different course replaces an existing
                        // one, and the subjects for the new course are then fetched.
                        if (!presenter.getSelectedCourse().equals(data.getParcelableExtra("param_selected_item"))) {
                            resetSubjectSelection();
                        }
                    }

                    presenter.setSelectedCourse((NameId) data.getParcelableExtra("param_selected_item"));
                    tv_select_course.setText(presenter.getSelectedCourse().getName());
                    tv_select_course.setTextColor(getContext().getResources().getColor(R.color.color_DE000000));
                    presenter.fetchSubjects(presenter.getSelectedCourse(), false);

                }
                else if (addOptionType == AppConstants.AddOptionType.Subject){
                    presenter.setSubjectOptions(data.getParcelableArrayListExtra("param_selectable_list"));
                    presenter.setSelectedSubjects(data.getParcelableArrayListExtra("param_selected_item"));
                    // Same bracket stripping as in populateFromBatch, so "[A, B]" is shown as "A,
                    // B".
                    tv_select_subject.setText(TextUtils.join(", ", Collections.singletonList(presenter.getSelectedSubjects())).replace("[","")
                            .replace("]", ""));
                    tv_select_subject.setTextColor(getContext().getResources().getColor(R.color.color_DE000000));

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel only the returned option lists are kept, and the selections stay
                // unchanged. data is read here as well, so it must be non-null in both cases.
                if (addOptionType == AppConstants.AddOptionType.Course)
                    presenter.setCourseOptions(data.getParcelableArrayListExtra("param_selectable_list"));
                else if(addOptionType == AppConstants.AddOptionType.Subject)
                    presenter.setSubjectOptions(data.getParcelableArrayListExtra("param_selectable_list"));
            }
        }
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && !focusGained) {
            focusGained = true;
        }
    }

    /**
     * Categories are compared by name. Course and subjects are refetched and reset only when an
     * earlier category existed and its name differs. The first category set keeps any course
     * restored by populateFromBatch.
     */
    public final void setCategory(NameId category) {
        tv_select_category.setText(category.getName());
        tv_select_category.setTextColor(getContext().getResources().getColor(R.color.color_DE000000));

        et_batch_code.clearFocus();
        et_batch_name.clearFocus();
        hideKeyboard();
        if (presenter.getSelectedCategory() != null) {
            if (!presenter.getSelectedCategory().getName().equals(category.getName())) {
                presenter.fetchCourses(category, false);
                resetSubjectSelection();
                resetCourseSelection();
            }
        }
        presenter.setSelectedCategory(category);
    }

    /**
     * The option list is always attached. Selection extras are added only for the matching type
     * and, for course and subject, only when their parent choice exists. All three types use
     * request code 1234, which onActivityResult expects.
     */
    public final void launchSelectActivity(ArrayList<NameId> options, AppConstants.AddOptionType addOptionType) {
        Intent intent = new Intent(getActivity(), SelectActivity.class);
        intent.putParcelableArrayListExtra("param_selectable_list", options);
        if (addOptionType == AppConstants.AddOptionType.Category) {
            intent.putExtra("param_selected_item", presenter.getSelectedCategory());
            intent.putExtra("param_add_option_type", addOptionType);
            startActivityForResult(intent, 1234);
        } else if (addOptionType == AppConstants.AddOptionType.Course) {
            if (getSelectedCategory() != null) {
                intent.putExtra("param_selected_item", presenter.getSelectedCourse());
                intent.putExtra("param_add_option_type", addOptionType);
                intent.putExtra("param_add_option_id", getSelectedCategory().getId());
            }
            startActivityForResult(intent, 1234);
        } else if (addOptionType == AppConstants.AddOptionType.Subject) {
            if (presenter.getSelectedCourse() != null) {
                // Subjects open in multi-select mode with the current subjects preselected. The
                // batch id is sent when one exists.
                intent.putExtra("param_selected_item", presenter.getSelectedSubjects());
                intent.putExtra("PARAM_MULTI_SELECTED", true);
                intent.putExtra("param_add_option_type", addOptionType);
                intent.putExtra("param_add_option_id", presenter.getSelectedCourse().getId());
                if (presenter.getBatch() != null)
                    intent.putExtra("param_batch_id", presenter.getBatch().getBatchId());
                intent.putExtra("PARAM_TOP_TEXT", getResources().getString(R.string.label_multi_subject_info));
            }
            startActivityForResult(intent, 1234);
        }
    }

    /**
     * Implemented by the host activity, which receives the finished model from onSubmitClicked,
     * either directly or after the confirmation dialog.
     */
    public interface BatchActionListener {
        void onBatchSubmitted(BatchBaseModel batchModel);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
