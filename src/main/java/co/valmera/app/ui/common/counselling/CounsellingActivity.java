/*
 * Shows a counselling screen: an HTML heading above a list of videos that the injected presenter
 * loads page by page. onCreate binds the views, injects and attaches the presenter, builds the
 * list, then requests the first page. The presenter answers through showCounsellingData, which
 * appends each page to the adapter. Scrolling the outer NestedScrollView to its exact bottom asks
 * for the next page, but only while the presenter is not loading and reports more pages.
 * Pull-to-refresh clears the list and starts again from page one.
 */
package co.valmera.app.ui.common.counselling;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.counselling.CounsellingModel;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;

import javax.inject.Inject;

public class CounsellingActivity extends BaseActivity implements CounsellingView {
    @Inject
    public CounsellingPresenter<CounsellingView> presenter;

    @BindView(R.id.tv_heading)
    public TextView tv_heading;

    @BindView(R.id.rv_videos)
    public RecyclerView rv_videos;

    @BindView(co.valmera.kconcept.R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(co.valmera.kconcept.R.id.toolbar)
    public Toolbar toolbar;

    @BindView(co.valmera.kconcept.R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;

    public CounsellingAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound and the presenter injected before setupViews uses
        // them, and the adapter must exist before fetchVideos(true) clears it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counselling);
        setupDependencies();
        setupViews();
        fetchVideos(true);
    }

    @Override
    public void onDestroy() {
        // The presenter is null if onCreate failed before injection, so it is detached only when
        // present.
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only Up closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void showCounsellingData(CounsellingModel counsellingModel) {
        // API 24 and later take an explicit mode flag; older releases only offer the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_heading.setText(Html.fromHtml(counsellingModel.getCounsellingData().getHeading(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_heading.setText(Html.fromHtml(counsellingModel.getCounsellingData().getHeading()));
        }
        // Rows are appended, not replaced, so earlier pages stay. A first-page load relies on
        // fetchVideos having cleared the list beforehand.
        adapter.addVideos(counsellingModel.getCounsellingData().getVideosList());
    }

    public final void setupDependencies() {
        // Binding comes before injection so the annotated view fields are set. onAttach must
        // follow injection, or presenter is still null.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().injectCounsellingActivity(this);
        presenter.onAttach(this);
    }

    public final void setupViews() {
        setupToolbar();
        // The list sits inside a NestedScrollView, so its own nested scrolling is turned off and
        // the outer view drives both scrolling and paging.
        ViewCompat.setNestedScrollingEnabled(rv_videos, false);
        adapter = new CounsellingAdapter(new ArrayList<>(), this);
        rv_videos.setLayoutManager(new LinearLayoutManager(this));
        rv_videos.setAdapter(adapter);

        // This fires on every scroll change of the outer view, not only when the end is reached.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(this::loadMoreOnScroll);

        swipe_refresh_layout.setOnRefreshListener(this::onRefresh);
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadMoreOnScroll() {
        View view = nestedScrollView.findViewById(R.id.rv_videos);
        // Distance in pixels between the list's bottom and the visible bottom edge of the scroll
        // view. Example: list bottom 2400, viewport height 800 and scrollY 1600 give 2400 - (800 +
        // 1600) = 0, so the end is reached; scrollY 1590 gives 10 and nothing loads.
        int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));
        // The distance must be exactly zero. The loading check stops the stream of scroll events
        // from firing duplicate requests for the same page.
        if (diff == 0 && !presenter.isLoading() && presenter.hasMorePages()) {
            fetchVideos(false);
        }
    }

    private void onRefresh() {
        // The spinner is hidden at once rather than when the data arrives.
        swipe_refresh_layout.setRefreshing(false);
        fetchVideos(true);
    }

    public final void fetchVideos(boolean isFirstPage) {
        // Clearing the adapter and resetting pagination before the request stops a reload from
        // appending page one after stale rows.
        if (isFirstPage) {
            adapter.clearVideos();
            presenter.resetPagination();
        }
        presenter.fetchCounsellingData();
    }

}
