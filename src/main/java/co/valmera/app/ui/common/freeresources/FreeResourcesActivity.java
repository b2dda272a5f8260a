/*
 * Hosts two swipeable tabs, study material and videos, with a filter menu that narrows both by
 * tags, and can open a video passed in the start intent. onCreate binds and injects, builds the
 * toolbar and pager, picks the starting tab and requests the status of any given video. The filter
 * item calls presenter.fetchTags. onTagsSelected merges a tag list with the current selection and
 * opens the tag picker, and the picker's result in onActivityResult is pushed into both fragments.
 * Each page loads its data the first time it is shown, and showResourceStatus either opens the
 * video or shows a message.
 */
package co.valmera.app.ui.common.freeresources;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.ShareHelper;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import javax.inject.Inject;

public class FreeResourcesActivity extends BaseActivity implements FreeResourcesView, ResourcesFragment.ResourcesListener, StudyMaterialFragment.OnFragmentInteractionListener {

    @BindView(R.id.view_pager_payments)
    public ViewPager view_pager;

    @BindView(R.id.tab_layout_payments)
    public TabLayout tab_layout;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @Inject
    public FreeResourcesPresenter<FreeResourcesView> presenter;

    /**
     * Current tags with their selection flags. setupUi creates it empty, and mergeTags and the
     * picker's result replace it.
     */
    public ArrayList<NameId> tags;
    public TabPagerAdapter pagerAdapter;
    public StudyMaterialFragment studyMaterialFragment;
    public ResourcesFragment videosFragment;

    /**
     * fragmentName picks the starting tab in selectInitialTab, and videoId, either an id or a
     * video link, is resolved in loadVideoFromIntent.
     */
    public static void start(Context context, String fragmentName, String videoId) {
        Intent intent = new Intent(context, FreeResourcesActivity.class);
        intent.putExtra("PARAM_TAB_NAME", fragmentName);
        intent.putExtra("PARAM_VIDEO_ID", videoId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        initDependencies();
        setupUi();
        selectInitialTab();
        loadVideoFromIntent();
    }

    //region OVERRIDE
    @Override
    public boolean canAddContent() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code openTagSelection uses, so only results from the tag picker are
        // handled; a cancelled picker leaves the tags unchanged.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            tags = data.getParcelableArrayListExtra("PARAM_ITEMS");
            // setupToolbar runs again so the toolbar is reinstalled, which lets
            // onCreateOptionsMenu redraw the filter icon from the new tags.
            setupToolbar();
            // Both fragments get the same tag list and reload, so each tab shows the new filter.
            studyMaterialFragment.setSelectedTags(tags);
            studyMaterialFragment.loadData();
            videosFragment.updateFilterTags(tags);
            videosFragment.refreshVideos();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem menuItem = menu.findItem(R.id.option_1);
        menuItem.setTitle("");
        // The filter icon shows a dot when at least one tag is selected.
        if (hasSelectedTags())
            menuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_filter_red_dot_color_white_22dp));
        else
            menuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_filter_color_white_20dp));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            // Only requests tags; the picker itself is opened by onTagsSelected, not here.
            presenter.fetchTags();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewReady() {
        // Loads study material once its view is ready, unless it already has data, so this does
        // not load twice alongside onPageSelected.
        if (!studyMaterialFragment.isDataLoaded()) studyMaterialFragment.loadData();
    }

    @Override
    public void onFilterChanged(boolean isPrimary) {}

    @Override
    public void showResourceStatus(ResourceStatusResponseModel rspModel) {
        // Only an active video with a non-empty key opens the player. An active video with an
        // empty key does nothing, and an inactive one shows the server's message or a fallback
        // string.
        if (rspModel.getResourceStatusData().getVideoStatus() == AppConstants.YesNoFlag.YES.getValue()) {
            String videoUrl = rspModel.getYoutubeKey();
            if (!TextUtils.isEmpty(videoUrl)) {
                DeeplinkModel model = new DeeplinkModel();
                model.setScreen("UTIL_VIDEO");
                model.setParamOne(videoUrl);
                model.setParamTwo(ShareHelper.VideoType.YOUTUBE_HTML.getType());
                model.setParamThree("false");
                DeeplinkNavigator.openDeeplink(this, model, null);
            }
        } else {
            if (!TextUtils.isEmpty(rspModel.getMessage())) {
                showMessage(rspModel.getMessage());
            } else {
                showMessage(R.string.inactive_resource_fallback_message);
            }
        }
    }

    //endregion

    //region MEMBER METHODS
    public final boolean hasSelectedTags() {
        // Returns false for an empty list; tags must not be null, and setupUi creates it in
        // onCreate.
        for (NameId tag : tags) {
            if (tag.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public final void openTagSelection() {
        Intent intent = new Intent(FreeResourcesActivity.this, SelectTagsActivity.class);
        // The picker receives the whole list, selection flags included, and hides its add option.
        intent.putParcelableArrayListExtra("param_selectable_list", tags);
        intent.putExtra("PARAM_SHOW_ADD_OPTION", false);
        startActivityForResult(intent, 1234);
    }

    @Override
    public void onTagsSelected(ArrayList<NameId> tags) {
        // Merging first carries the current selections onto the fresh tags, so the picker opens
        // with them still checked.
        mergeTags(tags);
        openTagSelection();
    }

    public final void loadVideoFromIntent() {
        String vid = getIntent().getStringExtra("PARAM_VIDEO_ID");
        // A full video link is reduced to its id before the request, while a plain id passes
        // through unchanged.
        if (ViewUtils.isVideoLink(vid)) {
            vid = ViewUtils.getVideoIdFromLink(vid);
        }
        // valmera_org_id must parse as an int, or parseInt throws NumberFormatException.
        if (!TextUtils.isEmpty(vid)) presenter.fetchResourceStatus(vid, Integer.parseInt(getString(R.string.valmera_org_id)));
    }

    /**
     * Builds the new tag list from fetchedTags keyed by id, setting the selected flag on each
     * fetched tag whose id is selected among the current tags. Current tags missing from
     * fetchedTags are dropped, and a repeated fetched id keeps its last entry. The result is in
     * ascending id order because SparseArray keeps its keys sorted. Example: current [3 selected,
     * 5] and fetched [7, 3, 5] give [3 selected, 5, 7].
     */
    public final void mergeTags(ArrayList<NameId> fetchedTags) {
        SparseArray<NameId> sparseArray = new SparseArray<>();
        for (NameId tag : fetchedTags) {
            sparseArray.put(tag.getId(), tag);
        }
        for (NameId tag : this.tags) {
            if (tag.isSelected()) {
                NameId toMark = sparseArray.get(tag.getId(), null);
                if (toMark != null) {
                    toMark.setIsSelected(true);
                }
            }
        }
        ArrayList<NameId> merged = new ArrayList<>();
        for (int i = 0; i < sparseArray.size(); i++) {
            merged.add(sparseArray.valueAt(i));
        }
        this.tags = merged;
    }

    public final void selectInitialTab() {
        String fragmentName = getIntent().getStringExtra("PARAM_TAB_NAME");
        // Only a case-insensitive match with the videos tab title gives index 1. Anything else,
        // including a missing extra, stays on the first tab, which the pager shows by default.
        int preSelectIndex = getString(R.string.view_pager_free_resource_videos).equalsIgnoreCase(fragmentName) ? 1 : 0;
        // Posting defers the selection until after onCreate has returned and the tabs are in
        // place.
        if (preSelectIndex > 0) tab_layout.postDelayed(() -> selectTab(preSelectIndex), 100);
    }

    private void selectTab(int at) {
        // Index 1 always exists here, because setupViewPager adds two tabs.
        tab_layout.getTabAt(at).select();
    }

    //endregion

    //region ONCREATE INIT METHODS

    public final void initDependencies() {
        // Views are bound before injection here; presenter.onAttach still has to follow inject,
        // because presenter is null until then.
        setUnBinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    public final void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addTitle(getString(R.string.study_material));
        pagerAdapter.addTitle(getString(R.string.view_pager_free_resource_videos));
        // After the activity is recreated, the fragment manager may already hold the pager's
        // fragments. Reusing them keeps these fields pointing at the fragments actually shown, and
        // a new fragment is made only when none is found.
        studyMaterialFragment = (StudyMaterialFragment) TabPagerAdapter.findFragment(getSupportFragmentManager(), view_pager.getId(), pagerAdapter.getTabPosition(getString(R.string.study_material)));
        if (studyMaterialFragment == null) studyMaterialFragment = StudyMaterialFragment.Companion.newFreeInstance();
        pagerAdapter.addFragment(studyMaterialFragment);
        videosFragment = (ResourcesFragment) TabPagerAdapter.findFragment(getSupportFragmentManager(), view_pager.getId(), pagerAdapter.getTabPosition(getString(R.string.view_pager_free_resource_videos)));
        if (videosFragment == null) videosFragment = ResourcesFragment.Companion.newInstance(null, null, true, 0);
        pagerAdapter.addFragment(videosFragment);
        view_pager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps both pages' fragments created while swiping
        // between them.
        view_pager.setOffscreenPageLimit(pagerAdapter.getCount());
        tab_layout.setupWithViewPager(view_pager);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Each page loads its data the first time it is selected; the cast needs every
                // pager fragment to extend BaseFragment.
                BaseFragment fragment = (BaseFragment) getPagerAdapter(FreeResourcesActivity.this).getItem(position);
                if (!fragment.isDataLoaded()) {
                    fragment.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.study_material);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupUi() {
        setupToolbar();
        setupViewPager();
        // The tag list starts empty, so hasSelectedTags stays false until tags arrive.
        tags = new ArrayList<>();
    }

    //endregion

    //region STATIC METHODS

    public static TabPagerAdapter getPagerAdapter(FreeResourcesActivity activity) {
        return activity.pagerAdapter;
    }
    //endregion
}
