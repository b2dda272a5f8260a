/*
 * Shows a batch's or a course's students in two tabs, one for active and one for inactive
 * students, each a child StudentsFragment, and chooses batch or course mode from its arguments.
 * setupViews reads the arguments, creates or reuses both child fragments, wires the pager and
 * subscribes to app events. Most other methods dereference activeStudentsFragment and
 * inactiveStudentsFragment, so they rely on setupViews having run. Search text is debounced and
 * then pushed into both children's presenters before both lists are refetched. The add-student and
 * join-request actions first check the host listener and canManageStudents().
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.jwplayer.HelpVideoData;

import com.google.android.material.tabs.TabLayout;

import co.valmera.app.data.analytics.events.Analytics;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.DeeplinkNavigator;
import core.shared.app.utils.events.ActiveStudentsEvent;
import core.app.common.utils.events.EventData;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class BatchStudentFragment extends BaseFragment {

    public static final String TAG = BatchStudentFragment.class.getSimpleName();
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.tab_layout)
    public TabLayout tabLayout;
    @BindView(R.id.ll_students_type)
    public LinearLayout ll_students_type;
    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;
    @BindView(R.id.ll_add_student)
    public LinearLayout ll_add_student;

    /**
     * Online batches and courses hide the add-student and students-type controls in loadData().
     */
    public boolean isOnlineBatch = false;
    public boolean isOnlineCourse = false;

    /**
     * When this is null, canManageStudents() grants access.
     */
    public BatchCoownerSettings coownerSettings;
    /**
     * A value of -1, the default in setupViews, selects course mode when the child fragments are
     * built.
     */
    public int batchId;
    public int tutorId;
    /**
     * A value of -1 makes canManageStudents() return true.
     */
    public int batchOwnerId;
    public int courseId;
    public String batchCode;
    public String batchName;
    public String batchShareMessage;
    /**
     * Passed to every fetchStudents call on both child lists.
     */
    public String studentsType = AppConstants.StudentListType.CURRENT.getValue();
    /**
     * Set by updateHelpVideo() to the first ADD_STUDENT entry and opened when the help row is
     * clicked.
     */
    public HelpVideoData helpVideo = null;

    public TabPagerAdapter pagerAdapter;
    public StudentsFragment.StudentsFragmentListener listener;
    public StudentsFragment activeStudentsFragment;
    public StudentsFragment inactiveStudentsFragment;
    /**
     * Holds whichever child fragment setupViews last found already attached in the child fragment
     * manager.
     */
    public StudentsFragment restoredStudentsFragment;

    /**
     * Created in setupViews and cancelled in onDestroyView.
     */
    public Timer timer;
    /**
     * Carries raw query text from the SearchView into the debounced filter pipeline built in
     * setupSearch().
     */
    public io.reactivex.subjects.PublishSubject<String> searchSubject = null;

    /**
     * onDestroy removes all of its pending callbacks.
     */
    public final Handler handler = new Handler();
    /**
     * Cleared rather than disposed in onDestroyView, so the container stays usable if the view is
     * created again.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Packs batch-mode arguments under the keys that setupViews reads back. No course id is
     * stored, so setupViews reads courseId as 0.
     */
    public static BatchStudentFragment newInstanceForBatch(String batchShareMessage, String batchCode, String batchName, int batchId, int tutorId, int batchOwnerId, boolean isOnlineBatch, BatchCoownerSettings coownerSettings) {
        BatchStudentFragment fragment = new BatchStudentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_BATCH_CODE", batchCode);
        bundle.putString("PARAM_BATCH_NAME", batchName);
        bundle.putString("PARAM_BATCH_NAME", batchName);
        bundle.putString("PARAM_BATCH_SHARE_MESSAGE", batchShareMessage);
        bundle.putInt("PARAM_BATCH_ID", batchId);
        bundle.putInt("PARAM_TUTOR_ID", tutorId);
        bundle.putInt("PARAM_BATCH_OWNER_ID", batchOwnerId);
        bundle.putBoolean("PARAM_IS_ONLINE_BATCH", isOnlineBatch);
        bundle.putParcelable("param_coowner_settings", coownerSettings);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No batch id is stored, so setupViews reads batchId as -1 and builds course-mode children.
     * batchOwnerId also reads -1, so canManageStudents() returns true.
     */
    public static BatchStudentFragment newInstanceForCourse(boolean isOnlineCourse, int courseId, BatchCoownerSettings coownerSettings) {
        BatchStudentFragment fragment = new BatchStudentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_COURSE_ID", courseId);
        bundle.putBoolean("PARAM_IS_ONLINE_COURSE", isOnlineCourse);
        bundle.putParcelable("param_coowner_settings", coownerSettings);
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Choosing REQUESTED also opens the requested-students screen at once, through the same checks
     * as a tap on the students-type control.
     */
    public void setStudentsType(String requestType) {
        studentsType = requestType;
        if (requestType.equals(AppConstants.StudentListType.REQUESTED.getValue()))
            onStudentsTypeClicked();
    }

    /**
     * The Unbinder is handed to the base class. Dependencies are injected before setupUi runs on
     * the inflated root.
     */
    public final void bindViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getFragmentComponent().inject(this);
        setupUi((ViewGroup) view);
    }

    /**
     * Scans the active list presenter's help videos for the first non-null ADD_STUDENT entry. The
     * help row is shown with that entry's button text only if one is found and the user is a
     * tutor. If the list is null, visibility and the click listener are left unchanged.
     */
    public final void updateHelpVideo() {
        if (activeStudentsFragment.presenter.getHelpVideos() != null) {
            for (HelpVideoData helpVideoData : activeStudentsFragment.presenter.getHelpVideos()) {
                if (helpVideoData != null && helpVideoData.getType().equals(AppConstants.HelpVideoType.ADD_STUDENT.getValue())) {
                    helpVideo = helpVideoData;
                    break;
                }
            }

            if (helpVideo != null && activeStudentsFragment.presenter.isTutor()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help_text.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }

            // The listener is attached even when the row is hidden.
            ll_help_videos.setOnClickListener(view -> {
                onHelpVideoClicked(view);
            });
        }
    }

    private void onHelpVideoClicked(View view) {
        DeeplinkNavigator.DeeplinkHelperInstance.openHelpVideo(getActivity(), helpVideo);
    }

    public final void setupSearch() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        // A new subject is created on each call, so the debounce only sees text typed after this
        // setup.
        searchSubject = io.reactivex.subjects.PublishSubject.create();

        // Query changes are debounced before both student lists are filtered
        disposables.add(searchSubject.debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::filterStudents, Throwable::printStackTrace));

        search_view.setOnCloseListener(this::onSearchClosed);
        // Submit returns false, so the SearchView keeps its default handling. Every text change is
        // pushed into the subject and returns true. For example, typing "ab" and then "abc" within
        // 750 ms yields a single filterStudents("abc").
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchSubject.onNext(newText);
                return true;
            }
        });

        // Tapping the search icon hides the placeholder label.
        search_view.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search.setVisibility(View.GONE);
            }
        });
        // When focus is lost with an empty query, the view collapses and the placeholder returns.
        // A non-empty query keeps the view expanded.
        search_view.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (search_view.getQuery().toString().isEmpty()) {
                        search_view.onActionViewCollapsed();
                        tv_search.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }

    /**
     * Runs on the main thread because of observeOn. TextUtils.isEmpty treats both null and "" as
     * empty, and in that case the search is cleared by setting it to null on both presenters. Both
     * branches then refetch both lists with the refresh flag and the current studentsType.
     */
    private void filterStudents(String query) throws Exception {
        if (!TextUtils.isEmpty(query)) {
            activeStudentsFragment.presenter.setSearchQuery(query);
            inactiveStudentsFragment.presenter.setSearchQuery(query);

            activeStudentsFragment.fetchStudents(true, studentsType);
            inactiveStudentsFragment.fetchStudents(true, studentsType);

        } else {
            activeStudentsFragment.presenter.setSearchQuery(null);
            inactiveStudentsFragment.presenter.setSearchQuery(null);

            activeStudentsFragment.fetchStudents(true, studentsType);
            inactiveStudentsFragment.fetchStudents(true, studentsType);
        }
    }

    /**
     * Returning false lets the SearchView carry out its default close, clearing and iconifying
     * itself.
     */
    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Grants access when there is no owner id (-1), no co-owner settings, the current user is the
     * owner, or the co-owner permission flag equals YES. Short-circuit order checks
     * coownerSettings for null before reading its permission. For example, batchOwnerId 7 with a
     * user who is not 7 and the flag NO gives false.
     */
    public final boolean canManageStudents() {
        return batchOwnerId == -1 || coownerSettings == null || activeStudentsFragment.presenter.isCurrentUser(batchOwnerId) || coownerSettings.getStudentManagementPermission() ==
                AppConstants.YesNoFlag.YES.getValue();
    }

    /**
     * Assumes tabs 0 and 1 are active and inactive, the order setupViews adds them. For example,
     * activeCount 12 gives the active label followed by " (12)".
     */
    public void updateTabTitles(int activeCount, int inActiveCount) {
        tabLayout.getTabAt(0).setText(getString(R.string.active_caps) + " (" + activeCount + ")");
        tabLayout.getTabAt(1).setText(getString(R.string.inactive_caps) + " (" + inActiveCount + ")");
    }

    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
    }

    /**
     * Loads only the visible child, and only once, and marks this fragment as loaded. For offline
     * batches and courses it then shows the add-student and type controls and refreshes the help
     * video.
     */
    @Override
    public void loadData() {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (!fragment.isLoaded()) {
                fragment.loadData();
                setLoaded(true);
            }
        }

        if (!isOnlineBatch && !isOnlineCourse) {
            ll_add_student.setVisibility(View.VISIBLE);
            ll_students_type.setVisibility(View.VISIBLE);
            updateHelpVideo();
        } else {
            ll_add_student.setVisibility(View.GONE);
            ll_students_type.setVisibility(View.GONE);
        }
    }

    /**
     * Fails at attach time with a RuntimeException unless the host context implements
     * StudentsFragmentListener, which the click handlers call without null checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StudentsFragment.StudentsFragmentListener) {
            listener = (StudentsFragment.StudentsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_batch_students, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Drops the host reference and any pending handler work before the base teardown.
     */
    @Override
    public void onDestroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Stops the search pipeline and the event-bus subscription, and cancels the timer, before the
     * base class releases the views.
     */
    @Override
    public void onDestroyView() {
        if (!disposables.isDisposed())
            disposables.clear();
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    /**
     * Missing int arguments default to -1, except courseId, which defaults to 0. studentsType is
     * reset to CURRENT here, overriding any earlier setStudentsType call.
     */
    @Override
    public void setupViews(View view) {
        batchCode = getArguments().getString("PARAM_BATCH_CODE");
        batchName = getArguments().getString("PARAM_BATCH_NAME");
        batchShareMessage = getArguments().getString("PARAM_BATCH_SHARE_MESSAGE");
        batchId = getArguments().getInt("PARAM_BATCH_ID", -1);
        tutorId = getArguments().getInt("PARAM_TUTOR_ID", -1);
        batchOwnerId = getArguments().getInt("PARAM_BATCH_OWNER_ID", -1);
        isOnlineBatch = getArguments().getBoolean("PARAM_IS_ONLINE_BATCH", false);
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        studentsType = AppConstants.StudentListType.CURRENT.getValue();

        courseId = getArguments().getInt("PARAM_COURSE_ID");
        isOnlineCourse = getArguments().getBoolean("PARAM_IS_ONLINE_COURSE", false);

        // setupSearch() runs before the children exist, but its filter only fires after the 750 ms
        // debounce.
        setupSearch();
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        // Looks up a child already attached under the tag built from the tab title. After
        // recreation, the restored fragment is reused instead of a duplicate being added.
        activeStudentsFragment = (StudentsFragment) TabPagerAdapter.findFragment(getChildFragmentManager(), viewPager.getId(), pagerAdapter.makeFragmentTag(getString(R.string.active_caps)));

        if (activeStudentsFragment == null) {
            // The active and inactive instances differ only in the one boolean argument that is
            // true for active and false for inactive.
            if (batchId != -1)
                activeStudentsFragment = StudentsFragment.createBatchInstance(batchShareMessage, batchCode, batchName, batchId, batchOwnerId, isOnlineBatch, studentsType, coownerSettings, false, true, false);
            else
                activeStudentsFragment = StudentsFragment.createCourseInstance(isOnlineCourse, courseId, studentsType, coownerSettings, false, true);
        } else
            restoredStudentsFragment = activeStudentsFragment;

        pagerAdapter.addFragment(activeStudentsFragment, getString(R.string.active_caps));

        inactiveStudentsFragment = (StudentsFragment) TabPagerAdapter.findFragment(getChildFragmentManager(), viewPager.getId(), pagerAdapter.makeFragmentTag(getString(R.string.inactive_caps)));

        if (inactiveStudentsFragment == null) {
            if (batchId != -1)
                inactiveStudentsFragment = StudentsFragment.createBatchInstance(batchShareMessage, batchCode, batchName, batchId, batchOwnerId, isOnlineBatch, studentsType, coownerSettings, false, false, false);
            else
                inactiveStudentsFragment = StudentsFragment.createCourseInstance(isOnlineCourse, courseId, studentsType, coownerSettings, false, false);
        } else
            restoredStudentsFragment = inactiveStudentsFragment;

        pagerAdapter.addFragment(inactiveStudentsFragment, getString(R.string.inactive_caps));
        viewPager.setAdapter(pagerAdapter);
        // The page limit equals the page count, so both tabs stay alive and search results and
        // events can update either one.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            // Lazily loads each tab the first time it is selected.
            @Override
            public void onPageSelected(int position) {
                BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
                if (!fragment.isLoaded()) {
                    fragment.loadData();
                    setLoaded(true);
                }
            }
        });

        timer = new Timer();

        // Subscribes last because event handling dereferences both child fragments.
        subscribeToAppEvents();
    }

    /**
     * Listens on the application's shared RxBus. The subscription joins disposables, so
     * onDestroyView ends it.
     */
    public final void subscribeToAppEvents() {
        disposables.add(((ValmeraApplication) requireActivity().getApplicationContext()).getRxBus()
                .toObservable()
                .subscribe(this::onEventReceived));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both checks run independently. An ActiveStudentsEvent refetches only the list that matches
     * its isInactive flag, and EventData pushes its batch code to both lists.
     */
    private void onEventReceived(Object event) throws Exception {
        if (event instanceof ActiveStudentsEvent) {
            if (!((ActiveStudentsEvent) event).isInactive())
                activeStudentsFragment.fetchStudents(true, studentsType);
            else
                inactiveStudentsFragment.fetchStudents(true, studentsType);
        }
        if (event instanceof EventData) {
            batchCode = ((EventData) event).getBatchCode();
            activeStudentsFragment.updateBatchCode(batchCode);
            inactiveStudentsFragment.updateBatchCode(batchCode);
        }
    }

    /**
     * Keeps this fragment and both child lists in agreement on the batch code and owner. The owner
     * id also feeds canManageStudents().
     */
    public void updateBatchInfo(String batchCode, int batchOwnerId) {
        this.batchCode = batchCode;
        this.batchOwnerId = batchOwnerId;
        activeStudentsFragment.setBatchCodeAndOwner(batchCode, batchOwnerId);
        inactiveStudentsFragment.setBatchCodeAndOwner(batchCode, batchOwnerId);
    }

    /**
     * Does nothing unless the host allows adding content. An analytics failure is logged and does
     * not block the action, and tutor_id is sent only when it is not -1. Without management
     * rights, an access error is shown instead of asking the host to refresh.
     */
    @OnClick(R.id.button_add_students)
    public void onAddStudentClicked() {
        if (listener.canAddContent()) {
            try {
                HashMap<String, Object> baseProperties = new HashMap<>();

                baseProperties.put("batch_id", batchId);
                baseProperties.put("batch_name", batchName);
                baseProperties.put("screen_name", "students_tab");
                if (tutorId != -1) {
                    baseProperties.put("tutor_id", tutorId);
                }

                Analytics.INSTANCE.trackEvent("batch_add_students_click", baseProperties, requireContext());
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            if (canManageStudents()) {
                AppConstants.logEvent(getActivity(), "Add student click");
                listener.onRefreshRequested();
            } else {
                showErrorResource(R.string.faculty_access_error);
            }
        }
    }

    /**
     * Analytics are sent only when the active child's presenter exists and reports a tutor. The
     * requested-students screen receives both batch and course extras, so either mode can be
     * handled. PARAM_IS_BATCH_PREMIUM repeats listener.canAddContent().
     */
    @OnClick({R.id.tv_students_type})
    public void onStudentsTypeClicked() {
        if (activeStudentsFragment != null && activeStudentsFragment.presenter != null && activeStudentsFragment.presenter.isTutor()) {
            try {
                HashMap<String, Object> baseProperties = new HashMap<>();

                baseProperties.put("batch_id", batchId);
                baseProperties.put("batch_name", batchName);
                baseProperties.put("tutor_id", activeStudentsFragment.presenter.getDataManager().getTutorId());

                Analytics.INSTANCE.trackEvent("batch_add_students_join_requests_click", baseProperties, requireContext());
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        if (listener.canAddContent()) {
            if (canManageStudents()) {
                Intent intent = new Intent(getContext(), RequestedStudentsActivity.class);
                intent.putExtra("PARAM_BATCH_CODE", batchCode);
                intent.putExtra("PARAM_BATCH_SHARE_MESSAGE", batchShareMessage);
                intent.putExtra("PARAM_BATCH_ID", batchId);
                intent.putExtra("PARAM_BATCH_NAME", batchName);
                intent.putExtra("PARAM_BATCH_OWNER_ID", batchOwnerId);
                intent.putExtra("PARAM_IS_ONLINE_BATCH", isOnlineBatch);
                intent.putExtra("param_coowner_settings", coownerSettings);
                intent.putExtra("PARAM_COURSE_ID", courseId);
                intent.putExtra("PARAM_IS_ONLINE_COURSE", isOnlineCourse);
                intent.putExtra("PARAM_IS_BATCH_PREMIUM", listener.canAddContent());
                startActivity(intent);
            } else
                showErrorResource(R.string.faculty_access_error);
        }
    }

    /**
     * Expands the search only when it is collapsed, hiding the placeholder label first.
     */
    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }
}
