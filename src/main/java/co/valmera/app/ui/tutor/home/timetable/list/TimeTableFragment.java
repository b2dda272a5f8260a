/*
 * Shows a timetable for one day at a time and lets the user move between days, search, filter and
 * act on events. A horizontal date strip, a date picker, a search box and a filter sheet each end
 * in loadEvents. loadEvents passes the chosen day, the search text, selectedFilters and filterType
 * to the presenter. The presenter answers through the TimetableView callbacks, mainly
 * onEventsFetched, showLoading, hideLoading and onEventDeleted. Views must be bound and the
 * presenter attached in onCreateView before setUp builds the lists. The first fetch runs only in
 * setUp when performApiWork is set and nothing has loaded yet, or when a host calls loadData.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.utils.adapter.VerticalDateListAdapter;
import co.valmera.app.ui.custom.ScrollCenterLayoutManager;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DatePickerFactory;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.DeeplinkNavigator;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class TimeTableFragment extends BaseFragment implements TimetableView {
    /**
     * Tag string built from the simple class name, so it reads "TimeTableFragment".
     */
    public static final String TAG = TimeTableFragment.class.getSimpleName();

    @BindView(R.id.search_view)
    public SearchView svTimeTable;

    @BindView(R.id.layout_search_container)
    public LinearLayout llSearchLayout;

    @BindView(R.id.tv_search)
    public TextView tvSearch;

    @BindView(R.id.tv_date)
    public TextView tv_date;

    @BindView(R.id.ll_no_timetable_items)
    public LinearLayout ll_no_timetable_items;

    @BindView(R.id.rv_timetable)
    public RecyclerView rv_timetable;

    @BindView(R.id.rv_date_select)
    public RecyclerView rv_date_select;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.iv_date)
    public ImageView iv_date;

    @BindView(R.id.iv_filter)
    public ImageView iv_filter;

    @BindView(R.id.tv_filter)
    public TextView tv_filter;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    /**
     * Injected in initViews, so it is null until onCreateView has run. Every fetch, permission
     * check and display-date format goes through it.
     */
    @Inject
    public TimetablePresenter<TimetableView> presenter;

    private OnFragmentInteractionListener listener;
    private TimeTableAdapter timeTableAdapter;
    private VerticalDateListAdapter dateListAdapter;
    /**
     * Day models for the date strip, built in setUp. Position 30 is the default selection used by
     * setUp, setupDateList and loadData. Every other lookup indexes this list with the adapter's
     * selected position.
     */
    private ArrayList<VerticalDayModelSelected> verticalDays;
    /**
     * The first help video whose type matches ADD_TIMETABLE_EVENT, found by setupHelpVideo. It
     * stays null when none matches.
     */
    private HelpVideoData helpVideo = null;

    /**
     * Holds the search subscription so onDestroy can dispose it together with the subject below.
     */
    private io.reactivex.disposables.CompositeDisposable disposable = null;
    /**
     * Carries each change of search text into a debounced stream, so a burst of keystrokes ends in
     * one fetch.
     */
    private io.reactivex.subjects.PublishSubject<String> querySubject = null;

    /**
     * Applied filter codes, taken from the filter sheet's checkboxes: 1 for classes, 2 for events,
     * 3 for tests. An empty set means no filter is applied, and the filter icon is then drawn as
     * an outline.
     */
    private HashSet<Integer> selectedFilters = new HashSet<>();
    private int filterType = 0; // 1 when "my classes" is selected, otherwise 0

    public TimeTableFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty argument bundle. onAttach then finds no flag and sets
     * performApiWork to false.
     */
    public static TimeTableFragment newInstance() {
        Bundle args = new Bundle();
        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the flag under TO_PERFORM_API_WORK. onAttach reads it into performApiWork, which
     * decides whether setUp fetches at once.
     */
    public static TimeTableFragment newInstance(boolean toPerformApiWork) {
        Bundle args = new Bundle();
        args.putBoolean("TO_PERFORM_API_WORK", toPerformApiWork);
        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void refresh() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        if (getArguments() != null) {
            performApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds it right away, so the presenter is injected and attached
        // before any setUp work uses it.
        View rootView = inflater.inflate(R.layout.fragment_timetable, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void setUp(View view) {

        verticalDays = ErrorLogger.getVerticalDays(Calendar.getInstance(), 30);
        tv_date.setText(presenter.getDisplayDate(verticalDays.get(30).getDate()));

        //Setting up date dropdown
        iv_date.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_chevron_down_black, requireContext()));
        iv_filter.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_filter_outline, requireContext()));

        setupSearch();
        setupDateList();
        setupTimetableList();
        setupHelpVideo();

        if (performApiWork && !isDataLoaded()) {
            loadData();
        }
    }

    private void setupDateList() {
        // Starts the strip on position 30, both highlighted and scrolled into view. A tap on a
        // date goes to selectDate.
        rv_date_select.setHasFixedSize(true);
        rv_date_select.setLayoutManager(new ScrollCenterLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        dateListAdapter = new VerticalDateListAdapter(getActivity(), verticalDays);
        dateListAdapter.setSelectedPosition(30);
        dateListAdapter.setOnDateClickListener(position -> selectDate(position));
        rv_date_select.setAdapter(dateListAdapter);
        rv_date_select.scrollToPosition(30);
    }

    public void initViews(View view) {
        // Order matters: views are bound first, then the fragment is injected, then the presenter
        // is attached to this view. Any later presenter call depends on all three.
        setUnBinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    private void setupTimetableList() {
        // The adapter starts empty and is filled only by onEventsFetched. It gets the presenter as
        // well as the data.
        rv_timetable.setHasFixedSize(true);
        rv_timetable.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        timeTableAdapter = new TimeTableAdapter(getActivity(), presenter, new ArrayList<>());
        timeTableAdapter.setListener(new TimeTableAdapter.TimetableActionListener() {
            @Override
            public void onItemClicked(TimetableEvent timetableEvent) {
                // Events without a deeplink do nothing when tapped, but a student's ongoing
                // online or practice test, which opens.
                if (timetableEvent.getDeeplinkModel() != null) {
                    DeeplinkNavigator.Companion.openDeeplink(requireContext(), timetableEvent.getDeeplinkModel(), null);
                } else if (presenter.isStudent() && (TimetableEvent.EVENT_TYPE.OnlineTest.getValue().equals(timetableEvent.getType())
                        || TimetableEvent.EVENT_TYPE.PracticeTest.getValue().equals(timetableEvent.getType())) && presenter.isCurrentTimeInRange(null, timetableEvent.getStartTime(),
                        timetableEvent.getEndTime(), timetableEvent.getStartDate(), timetableEvent.getEndDate(), "yyyy-MM-dd", false)) {
                    presenter.openTest(timetableEvent);
                }
            }

            @Override
            public void onItemDeleted(TimetableEvent timetableEvent) {

                com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(requireContext());
                View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
                LinearLayout llHeader = sheetView.findViewById(R.id.ll_header);
                llHeader.setVisibility(View.GONE);

                TextView editOption = sheetView.findViewById(R.id.tv_option_1);
                TextView deleteOption = sheetView.findViewById(R.id.tv_option_2);
                TextView canclOption = sheetView.findViewById(R.id.tv_cancel);

                editOption.setText(R.string.label_edit_details);
                deleteOption.setText(R.string.label_delete_event);
                editOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_pencil_grey, 0, 0, 0);
                deleteOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross_round, 0, 0, 0);
                editOption.setVisibility(View.VISIBLE);
                deleteOption.setVisibility(View.VISIBLE);

                editOption.setOnClickListener(view -> {
                    editEvent(timetableEvent);
                    bottomSheetDialog.dismiss();
                });

                deleteOption.setOnClickListener(view -> {
                    showDeleteConfirmation(timetableEvent);
                    bottomSheetDialog.dismiss();
                });

                canclOption.setOnClickListener(view -> {
                    bottomSheetDialog.dismiss();
                });

                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.show();
            }

            // Only tutors reach the edit screen. For anyone else, tapping Edit just closes the
            // sheet.
            public void editEvent(TimetableEvent event) {
                if (presenter.isTutor())
                    openEditEvent(event);
            }
        });

        rv_timetable.setAdapter(timeTableAdapter);
        rv_timetable.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name, this is the last visible position, not the last fully visible
                // one. Example: with 20 rows, reaching index 19 gives 19 + 1 == 20, so the next
                // page is requested. That happens only when the presenter is idle and reports more
                // items.
                int lastFullyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (lastFullyVisibleItemPosition + 1 == recyclerView.getAdapter().getItemCount() && !presenter.isLoading()) {
                    if (presenter.hasMoreItems()) {
                        // Passes FALSE so the new page is appended to the current list of the
                        // selected day instead of replacing it.
                        loadEvents(verticalDays.get(dateListAdapter.getSelectedPosition()).getDate(), Boolean.FALSE);
                    }
                }
            }
        });
    }

    private void openEditEvent(TimetableEvent timetableEvent) {

        AppConstants.trackEvent(getActivity(), "Event edit");
        Intent i = new Intent(getActivity(), CreateEventActivity.class);
        i.putExtra("PARAM_IS_UPDATING", true);
        i.putExtra("PARAM_EVENT_ID", timetableEvent.getId());
        i.putExtra("PARAM_EVENT_NAME", timetableEvent.getName());
        i.putExtra("PARAM_EVENT_DATE", timeTableAdapter.getCurrentDate());
        i.putExtra("PARAM_EVENT_TIME", timetableEvent.getStartTime());
        i.putExtra("PARAM_BATCH_NAME", timetableEvent.getBatchName());
        startActivityForResult(i, 9132);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    private void setupHelpVideo() {
        // If the presenter has no help videos, this returns before setting the visibility or the
        // click listener. The panel then keeps the state it has in the layout.
        if (presenter.getHelpVideos() == null)
            return;
        for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
            // Only the first non-null entry whose type matches is kept.
            if (helpVideoData != null && helpVideoData.getType().equals(AppConstants.HelpVideoType.ADD_TIMETABLE_EVENT.getValue())) {
                helpVideo = helpVideoData;
                break;
            }
        }
        // The panel shows only for tutors with a matching video. Its label comes from the video's
        // button text.
        if (helpVideo != null && presenter.isTutor()) {
            ll_help_videos.setVisibility(View.VISIBLE);
            TextView tvHelpText = ll_help_videos.findViewById(R.id.tv_help_text);
            tvHelpText.setText(helpVideo.getButtonText());
        } else {
            ll_help_videos.setVisibility(View.GONE);
        }
        ll_help_videos.setOnClickListener(this::onHelpVideoClicked);
    }

    private void setupSearch() {
        // Paints the search plate white.
        svTimeTable.findViewById(R.id.search_plate)
                .setBackgroundColor(getResources().getColor(R.color.white));
        querySubject = io.reactivex.subjects.PublishSubject.create();
        disposable = new io.reactivex.disposables.CompositeDisposable();
        // Each keystroke is pushed into the subject. Only a value followed by 750 ms of quiet gets
        // through, and it is handled on the main thread. Example: typing "mat" in quick succession
        // gives a single fetch for "mat". Stream errors are only printed.
        disposable.add(querySubject
                .debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(query -> onSearchQueryChanged(query), Throwable::printStackTrace));

        // Closing the search view brings back the search label hidden by onSearchClicked.
        svTimeTable.setOnCloseListener(this::onSearchClosed);
        svTimeTable.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself. Queries are
                // acted on only through the debounced text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                querySubject.onNext(s);
                return true;
            }
        });
    }

    @Override
    public void startTest(TestLinkModel.TestLink testLink, TestBaseModel testBaseModel) {
        if (testLink.getOnlineTestType() == AppConstants.OnlineTestType.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(getActivity(), WebTestActivity.class)
                            .putExtra("PARAM_TEST", testBaseModel)
                            .putExtra("PARAM_URL", testLink.getUrl()),
                    1324);
        } else {
            if (testLink.getIsNative() != null && testLink.getIsNative() != AppConstants.YesNoFlag.YES.getValue())
                startActivity(new Intent(getActivity(), CMSWebviewActivity.class)
                        .putExtra("PARAM_CMS_URL", testLink.getUrl()));
            else
                startActivity(new Intent(getActivity(), InstructionsActivity.class)
                        .putExtra("PARAM_TEST_ID", testLink.getTestId())
                        .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
        }
    }

    @Override
    public void loadData() {
        // Reports entry to the timetable screen to the Survicate survey library each time this
        // runs.
        com.survicate.surveys.Survicate.enterScreen("SCREEN_TIMETABLE");
        // Always loads position 30 rather than the adapter's current selection. It marks the data
        // loaded only when day models exist, so calling it before setUp does nothing.
        if (verticalDays != null && verticalDays.size() > 0) {
            VerticalDayModelSelected verticalDayModelSelected = verticalDays.get(30);
            loadEvents(verticalDayModelSelected.getDate(), Boolean.TRUE);
            setDataLoaded(true);
        }
    }

    private void selectDate(int position) {
        // Reached from a tap on the date strip. It updates the title, centers the tapped day and
        // reloads that day from scratch.
        tv_date.setText(presenter.getDisplayDate(verticalDays.get(position).getDate()));
        rv_date_select.smoothScrollToPosition(position);
        loadEvents(verticalDays.get(position).getDate(), Boolean.TRUE);
    }

    private void loadEvents(String date, Boolean toClearData) {
        // When the presenter requires an access check and access is denied, nothing is fetched and
        // the list stays as it was. Otherwise the fetch is the same in both branches. It uses the
        // live search text, the applied filters, filterType and the clear flag given by the
        // caller.
        if (presenter.requiresAccessCheck()) {
            if (presenter.hasAccess())
                presenter.fetchEvents(date, svTimeTable.getQuery().toString(), selectedFilters, filterType, toClearData);
        } else {
            presenter.fetchEvents(date, svTimeTable.getQuery().toString(), selectedFilters, filterType, toClearData);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9132 is the request code used by both openEditEvent and openCreateEvent. Only an OK
        // result reloads the selected day. Other codes, including 1324, are ignored here.
        if (requestCode == 9132 && resultCode == Activity.RESULT_OK) {
            loadEvents(verticalDays.get(dateListAdapter.getSelectedPosition()).getDate(), Boolean.TRUE);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter and disposes the search stream, so no debounced query fires after
        // the fragment is gone.
        if (presenter != null)
            presenter.onDetach();
        disposable.dispose();
        listener = null;
        super.onDestroy();
    }

    private boolean onSearchClosed() {
        tvSearch.setVisibility(View.VISIBLE);
        return false;
    }

    @OnClick({R.id.tv_search})
    public void onSearchClicked() {
        // Acts only when the search view is collapsed. It hides the label and expands the search
        // field in its place.
        if (svTimeTable.isIconified()) {
            tvSearch.setVisibility(View.GONE);
            svTimeTable.setIconified(false);
        }
    }

    @OnClick({R.id.tv_date})
    public void onDateTextClicked() {

        // Bounds come from DateUtils2 counted from today. The initial selection is the day
        // selected in the strip, parsed from its yyyy-MM-dd string.
        MaterialDatePicker<Long> datePickerDialog = DatePickerFactory.Companion.createDatePicker(
                DateUtils2.getMillisFromToday(31, false),
                DateUtils2.getMillisFromToday(30, true),
                DateUtils2.parseToCalendar(verticalDays.get(dateListAdapter.getSelectedPosition()).getDate(), "yyyy-MM-dd").getTimeInMillis()
        );
        datePickerDialog.addOnPositiveButtonClickListener(this::onDateSelected);
        datePickerDialog.show(getChildFragmentManager(), "MP");
    }

    /**
     * Ignores the query value itself, because loadEvents reads the current text from the
     * SearchView. It always reloads the selected day from scratch.
     */
    private void onSearchQueryChanged(String query) throws Exception {
        loadEvents(verticalDays.get(dateListAdapter.getSelectedPosition()).getDate(), Boolean.TRUE);
    }

    private void onDateSelected(Object date) {
        // The picked millis are turned into yyyy-MM-dd and looked up in the strip. A negative
        // position means the day is not in the strip, and the pick is ignored.
        int position = dateListAdapter.getPositionForDate(DateUtils2.formatMillis((Long) date, "yyyy-MM-dd"));
        if (position >= 0) {
            tv_date.setText(presenter.getDisplayDate(verticalDays.get(position).getDate()));
            rv_date_select.smoothScrollToPosition(position);
            // Unlike a tap on the strip, a pick from the calendar comes from outside the adapter,
            // so the selection is set on the adapter explicitly here.
            dateListAdapter.selectPosition(position);
            loadEvents(verticalDays.get(position).getDate(), Boolean.TRUE);
        }
    }

    private void onHelpVideoClicked(View view) {
        DeeplinkNavigator.Companion.showHelpVideo(getActivity(), helpVideo);
    }

    public void openCreateEvent() {
        AppConstants.trackEvent(getActivity(), "Create event click");
        Intent i = new Intent(getActivity(), CreateEventActivity.class);
        i.putExtra("PARAM_IS_UPDATING", false);
        // Opens the create screen in new-event mode. Its result comes back under the same code as
        // editing, 9132.
        startActivityForResult(i, 9132);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEventDeleted() {
        showToast(getString(R.string.label_event_delete_success));
        loadEvents(verticalDays.get(dateListAdapter.getSelectedPosition()).getDate(), Boolean.TRUE);
    }

    @Override
    public void onEventsFetched(ArrayList<TimetableEvent> items, String date, Boolean toClearData) {
        // The empty state depends on the adapter's total after the update. An appended page that
        // adds nothing keeps the existing rows and leaves the empty view hidden.
        timeTableAdapter.updateEvents(date, toClearData, items);
        if (timeTableAdapter.getItemCount() < 1) {
            ll_no_timetable_items.setVisibility(View.VISIBLE);
        } else {
            ll_no_timetable_items.setVisibility(View.GONE);
        }
    }

    private void showDeleteConfirmation(final TimetableEvent event) {
        // The confirm dialog is shown through the activity's fragment manager. Only the positive
        // button calls presenter.deleteEvent, and the result arrives in onEventDeleted.
        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel),
                getString(R.string.delete), getString(R.string.label_delete_event), getString(R.string.label_confirmation_delete_event_timetable));
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                AppConstants.trackEvent(getActivity(), "Event delete");
                dialog.dismiss();
                presenter.deleteEvent(event.getId());
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), ConfirmDialogFragment.TAG);
    }

    @OnClick(R.id.ll_filter)
    public void onFilterClicked() {
        // showing filters bottom sheet layout

        com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(requireContext());
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_checkbox_group, null);

        LinearLayout llClass = sheetView.findViewById(R.id.ll_class);
        LinearLayout llEvents = sheetView.findViewById(R.id.ll_events);
        LinearLayout llTests = sheetView.findViewById(R.id.ll_tests);
        MaterialCheckBox cbClass = sheetView.findViewById(R.id.cb_class);
        MaterialCheckBox cbEvents = sheetView.findViewById(R.id.cb_events);
        MaterialCheckBox cbTests = sheetView.findViewById(R.id.cb_tests);
        RadioGroup rbGroup = sheetView.findViewById(R.id.rb_grp);
        ImageView ivClose = sheetView.findViewById(R.id.iv_close);
        TextView tvClearAll = sheetView.findViewById(R.id.tv_clear_all);
        LinearLayout llClassesRbGroup = sheetView.findViewById(R.id.ll_classes_grp);
        // The my-classes/all-classes radio group is shown only to tutors.
        if (presenter.isTutor()) {
            // tutor
            llClassesRbGroup.setVisibility(View.VISIBLE);
        } else {
            llClassesRbGroup.setVisibility(View.GONE);
        }
        Button btnApply = sheetView.findViewById(R.id.btn_apply);

        HashSet<Integer> filterSelectedClone = new HashSet<>();
        filterSelectedClone.addAll(selectedFilters);

        // setting previously saved filters
        if (filterSelectedClone.contains(1)) {
            cbClass.setChecked(true);
        }
        if (filterSelectedClone.contains(2)) {
            cbEvents.setChecked(true);
        }
        if (filterSelectedClone.contains(3)) {
            cbTests.setChecked(true);
        }

        // Tapping anywhere on a row toggles its checkbox. This fires the same listener as tapping
        // the box.
        llClass.setOnClickListener(view -> cbClass.performClick());
        llEvents.setOnClickListener(view -> cbEvents.performClick());
        llTests.setOnClickListener(view -> cbTests.performClick());

        // The class/scope radio choice makes sense only with classes checked. Unchecking classes
        // resets it to my classes and disables both of the first two radio buttons.
        cbClass.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
            // enable or disable radio btns
            if (b) {
                filterSelectedClone.add(1);
                rbGroup.getChildAt(0).setEnabled(true);
                rbGroup.getChildAt(1).setEnabled(true);
            } else {
                filterSelectedClone.remove(1);
                rbGroup.check(R.id.rb_my_classes); // default  value on uncheck of mat checkbox
                rbGroup.getChildAt(0).setEnabled(false);
                rbGroup.getChildAt(1).setEnabled(false);
            }
        });

        //set initial state
        if (filterSelectedClone.contains(1)) {
            rbGroup.getChildAt(0).setEnabled(true);
            rbGroup.getChildAt(1).setEnabled(true);
        } else {
            rbGroup.getChildAt(0).setEnabled(false);
            rbGroup.getChildAt(1).setEnabled(false);
        }

        cbEvents.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
            if (b) {
                filterSelectedClone.add(2);
            } else {
                filterSelectedClone.remove(2);
            }
        });

        cbTests.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
            if (b) {
                filterSelectedClone.add(3);
            } else {
                filterSelectedClone.remove(3);
            }
        });

        // Unchecking each box also removes its code through the listeners. The clear call then
        // empties anything left.
        tvClearAll.setOnClickListener((View view) -> {
            cbClass.setChecked(false);
            cbTests.setChecked(false);
            cbEvents.setChecked(false);
            rbGroup.check(R.id.rb_my_classes);
            filterSelectedClone.clear();
        });

        ivClose.setOnClickListener((View view) -> bottomSheetDialog.dismiss());

        btnApply.setOnClickListener(view -> applyFilters(filterSelectedClone, rbGroup, bottomSheetDialog, view));

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    /**
     * Reads the radio group even when it is hidden for students, so filterType follows its checked
     * state there too. Example: rb_my_classes checked gives filterType 1; any other choice gives
     * 0. The filter icon is filled when at least one code is applied. The selected day is then
     * refetched from scratch.
     */
    private void applyFilters(HashSet<Integer> filterSelectedClone, RadioGroup rbGroup, com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog, View view) {
        selectedFilters.clear();
        selectedFilters.addAll(filterSelectedClone);

        if (rbGroup.getCheckedRadioButtonId() == R.id.rb_my_classes) {
            filterType = 1;
        } else {
            filterType = 0;
        }
        if (filterSelectedClone.isEmpty())
            iv_filter.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_filter_outline, requireContext()));
        else
            iv_filter.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_filter_color_primary_14dp, requireContext()));

        loadEvents(verticalDays.get(dateListAdapter.getSelectedPosition()).getDate(), Boolean.TRUE);

        bottomSheetDialog.dismiss();
    }

    /**
     * Marker type that hosts must implement for onAttach to accept them. It declares no methods.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * The student home's name for the host's interface.
     */
    public interface Listener extends OnFragmentInteractionListener {
    }

    // Called by the home screens: the add button makes an event; a page change or a refresh reloads
    // the day shown once the first load has run.

    public void onFabClick() {
        // Opens the create screen. A tracking event is logged first.
        openCreateEvent();
    }

    public void reloadTimetable() {
        // Does nothing before the first load or before the date strip exists. After that it
        // refetches the selected day with the current search and filters, replacing the list.
        if (isDataLoaded() && dateListAdapter != null) {
            loadEvents(verticalDays.get(dateListAdapter.getSelectedPosition()).getDate(), Boolean.TRUE);
        }
    }

    public void onTabChanged() {
        reloadTimetable();
    }

    // the tutor home calls the add button's hook by this name

    public void onAddClicked() {
        onFabClick();
    }
}
