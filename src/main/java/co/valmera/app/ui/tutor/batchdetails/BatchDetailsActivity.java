package co.valmera.app.ui.tutor.batchdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementsFragment;
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.createclass.CreateClassActivity;

import com.google.android.material.tabs.TabLayout;

import javax.inject.Inject;

/**
 * A tutor's batch, opened by its code (PARAM_BATCH_CODE): its name, code and students, and the way
 * to the batch's own screens: adding students, faculty, classes and videos, its tabs, and copying it;
 * its announcements and homework tabs, and writing a new announcement.
 */
public class BatchDetailsActivity extends BaseActivity {

    @Inject
    public BasePresenter<ActivityView> presenter;
    private BatchBaseModel batch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_details);
        String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
        if (batchCode == null) {
            showToastMessage(R.string.error_in_displaying_batch);
            finish();
            return;
        }
        getActivityComponent().inject(this);
        presenter.attachView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.b_add_student).setOnClickListener(v -> startActivity(new Intent(this, AddContactManuallyActivity.class)
                .putExtra("PARAM_BATCH_CODE", batch.getBatchCode()).putExtra("param_add_type", 4)));
        findViewById(R.id.b_add_class).setOnClickListener(v -> startActivity(new Intent(this, CreateClassActivity.class)
                .putExtra("PARAM_BATCH_CODE", batch.getBatchCode()).putExtra("PARAM_BATCH_ID", batch.getBatchId())
                .putExtra("PARAM_COURSE_ID", batch.getCourseId()).putExtra("PARAM_BATCH_NAME", batch.getName())
                .putExtra("PARAM_BATCH_OWNER_ID", batch.getOwnerId()).putExtra("PARAM_BATCH_OWNER_NAME", "")));
        findViewById(R.id.b_tab_settings).setOnClickListener(v -> startActivity(new Intent(this, BatchTabsSettingsActivity.class)
                .putExtra(BatchTabsSettingsActivity.PARAM_BATCH_CODE, batch.getBatchCode())));
        findViewById(R.id.b_add_faculty).setOnClickListener(v -> startActivity(new Intent(this, CownerDetailsActivity.class)
                .putExtra("param_cowner_type", 78).putExtra("param_batch_details", batch)));
        findViewById(R.id.b_duplicate_batch).setOnClickListener(v -> startActivity(new Intent(this, CreateBatchActivity.class)
                .putExtra("param_batch_details", batch)));
        findViewById(R.id.b_add_resource).setOnClickListener(v -> startActivity(new Intent(this, AddResourceActivity.class)
                .putExtra("PARAM_FREE_RESOURCE", false).putExtra("param_batch_details", batch)));
        findViewById(R.id.b_create_announcement).setOnClickListener(v -> startActivity(new Intent(this, CreateMessageActivity.class)
                .putExtra("param_message_type", CreateMessageActivity.TYPE_ANNOUNCEMENT_NEW).putExtra("PARAM_BATCH_ID", batch.getBatchId())));
        load(batchCode);
    }

    private void load(String batchCode) {
        DataManager dataManager = presenter.getDataManager();
        showLoading();
        presenter.getCompositeDisposable().add(dataManager.getBatch(batchCode)
                .subscribeOn(presenter.getSchedulerProvider().ioThread())
                .observeOn(presenter.getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    hideLoading();
                    batch = response.getData();
                    setTitle(batch.getName());
                    ((TextView) findViewById(R.id.tv_batch_name)).setText(batch.getName());
                    ((TextView) findViewById(R.id.tv_batch_code)).setText(batch.getBatchCode());
                    setupTabs();
                }, throwable -> {
                    hideLoading();
                    presenter.handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_BATCH");
                }));
    }

    private void setupTabs() {
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(AnnouncementsFragment.Companion.newInstance(batch.getBatchCode(), batch.getBatchId(), batch.getOwnerId(), null, null),
                getString(R.string.view_pager_batch_details_announcements));
        pagerAdapter.addFragment(HomeworkFragment.Companion.newInstance(batch.getBatchCode(), batch.getName(), batch.getBatchId(), -1, null),
                getString(R.string.view_pager_batch_details_homework));
        pagerAdapter.addFragment(co.valmera.app.ui.common.liveclasses.LiveClassFragment.Companion.newInstance(batch.getBatchId(),
                co.valmera.app.utils.AppConstants.BatchType.BATCH.getValue()), getString(R.string.view_pager_batch_details_live));
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) pagerAdapter.getItem(position)).onReportsScreenShown();
            }
        });
        viewPager.post(() -> ((BaseFragment) pagerAdapter.getItem(0)).onReportsScreenShown());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }
}
