/*
 * Runs a two-mode flow for creating a batch. Create mode shows only the batch-info step, and
 * submitting it sends the batch straight to the presenter with no students. Duplicate mode starts
 * when the intent carries batch details. The copied batch gets a name suffix and an empty code,
 * the info step leads to a student-selection step, and the selected students are created together
 * with the batch. currentFragmentTag records the visible step and drives back, up and the menu
 * title. The presenter reports back through onBatchCreated, which sends analytics and then leaves
 * the screen.
 */
package co.valmera.app.ui.tutor.createbatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment;
import co.valmera.app.ui.tutor.createbatch.selectstudents.SelectStudentsFragment;

import co.valmera.app.data.analytics.AnalyticsHelper;
import co.valmera.app.data.analytics.events.Analytics2;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class CreateBatchActivity extends BaseActivity implements CreateBatchView,
        BatchInfoFragment.BatchActionListener, SelectStudentsFragment.OnFragmentInteractionListener {
    /**
     * Overwritten on every fragment switch, so it only ever holds the most recent transaction.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * Set only by the two show methods. Back, up and the options menu call equals on it, so it
     * must be set before any of them run.
     */
    public String currentFragmentTag;
    public Toolbar toolbar;
    /**
     * True only when the launching intent carried param_batch_details.
     */
    public boolean isDuplicate;
    /**
     * Code of the source batch, saved before the copy's code is blanked. It stays null in create
     * mode and goes to both the presenter and SelectStudentsFragment.
     */
    public String originalBatchCode;

    @Inject
    public CreateBatchPresenter<CreateBatchView> presenter;
    public BatchBaseModel batch;
    /**
     * Stays -1 when the extra is missing, and trackBatchEvent treats -1 as "leave the count out".
     */
    public int totalBatchCount;

    @Override
    public void onCreate(Bundle savedInstanceStateBundle) {
        super.onCreate(savedInstanceStateBundle);
        setContentView(R.layout.activity_create_batch);

        if (getIntent() != null) {
            totalBatchCount = getIntent().getIntExtra("TOTAL_BATCH_COUNT", -1);
            if (getIntent().getParcelableExtra("param_batch_details") != null) {
                batch = getIntent().getParcelableExtra("param_batch_details");
                originalBatchCode = batch.getBatchCode();
                // Appends the localized duplicate string to the existing name, so the copy shows
                // as the source name plus that suffix.
                batch.setName(batch.getName().concat(getString(R.string.duplicate)));
                batch.setBatchCode("");
                isDuplicate = true;
            } else {
                batch = new BatchBaseModel();
                isDuplicate = false;
            }
        }
        // Must come before initViews, which calls the injected presenter.
        injectDependencies();
        initViews();
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        final MenuItem item = menu.findItem(R.id.option_1);
        // Only duplicate mode, which has two steps, shows a step counter; create mode leaves the
        // item title blank.
        if (isDuplicate) {
            if (currentFragmentTag.equals(BatchInfoFragment.TAG)) {
                item.setTitle(R.string.step_1_2);
            } else if (currentFragmentTag.equals(SelectStudentsFragment.TAG)) {
                item.setTitle(R.string.step_2_2);
            }
        } else {
            item.setTitle("");
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up from the first step closes the screen. From the student step it returns to batch
            // info and resets the toolbar title that setupSelectStudentsToolbar had replaced.
            if (currentFragmentTag.equals(BatchInfoFragment.TAG)) {
                finish();
            } else if (currentFragmentTag.equals(SelectStudentsFragment.TAG)) {
                showBatchInfoFragment();
                currentFragmentTag = BatchInfoFragment.TAG;
                setupToolbarTitle();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system does not pop the fragment back stack; navigation
        // follows currentFragmentTag instead. The analytics event fires in both branches, and -1
        // keeps the count out of it.
        if (currentFragmentTag.equals(BatchInfoFragment.TAG)) {
            finish();
        } else if (currentFragmentTag.equals(SelectStudentsFragment.TAG)) {
            showBatchInfoFragment();
            currentFragmentTag = BatchInfoFragment.TAG;
            setupToolbarTitle();
        }
        trackBatchEvent("Add batch back button click", null, -1);
    }

    @Override
    public void onBatchSubmitted(BatchBaseModel batchBaseModel) {
        // Stored so that onStudentsSelected can later create this edited batch rather than the one
        // from the intent.
        this.batch = batchBaseModel;
        // Duplicate mode moves on to student selection, while create mode creates the batch at
        // once with a null student list.
        if (isDuplicate) {
            setupSelectStudentsToolbar();
            showSelectStudentsFragment();
        } else {
            presenter.createBatch(batchBaseModel, null);
        }
    }

    @Override
    public void onStudentsSelected(ArrayList<StudentBaseModel> studentBaseModelAL) {
        presenter.createBatch(batch, studentBaseModelAL);
    }

    @Override
    public void onBatchCreated(BatchBaseModel batch, boolean isSuccessful) {
        if (presenter.shouldTrackBatchCreate())
            trackBatchEvent("Batch create", batch, totalBatchCount);
        // Reads the tutor id from the presenter's login info, so that info must be available by
        // the time creation completes.
        trackBatchListingEvent("batch_listing_batch_created", batch, presenter.getLoginInfo().getTutorId());
        showToast(getString(R.string.batch_created_successfully));
        // When isSuccessful is false, this screen finishes and opens BatchDetailsActivity with the
        // new code. When it is true, the code goes back to the caller as a RESULT_OK result.
        if (!isSuccessful) {
            Intent intent = new Intent(this, BatchDetailsActivity.class);
            intent.putExtra("PARAM_BATCH_CODE", batch.getBatchCode());
            finish();
            startActivity(intent);
        } else {
            trackBatchEvent("Duplicate batch save created", batch, -1);
            Intent intent = new Intent();
            intent.putExtra("PARAM_BATCH_CODE", batch.getBatchCode());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void setupAnalytics() {
        AnalyticsManager.getInstance().attach(this);
        AppConstants.logEvent("Batch Create");
        if (isDuplicate) {
            AppConstants.logEvent("Duplicate batch save created");
            AppConstants.logEvent(this, "Duplicate batch save created");
        }
    }

    public final void injectDependencies() {
        // Views are bound first, and attachView follows inject so that presenter is non-null when
        // it is used.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }

    public final void initViews() {
        toolbar = findViewById(co.valmera.kconcept.R.id.toolbar);
        setupToolbarTitle();
        showBatchInfoFragment();
        // Hands the presenter the source code (null in create mode) and the mode flag that it uses
        // when creating the batch.
        presenter.setOriginalBatchCode(originalBatchCode);
        presenter.setDuplicate(isDuplicate);
    }

    /**
     * Builds a map with ACTION and adds batchCode only when a batch with a non-null code is given.
     * totalBatchCount is added unless it is -1. Any exception is logged and swallowed, so tracking
     * never stops navigation.
     */
    public final void trackBatchEvent(String event, BatchBaseModel batch, int totalBatchCount) {
        try {
            HashMap<String, Object> objectHashMap = new HashMap<>();
            objectHashMap.put("ACTION", event);
            if (batch != null && batch.getBatchCode() != null)
                objectHashMap.put("batchCode", batch.getBatchCode());
            if (totalBatchCount != -1) {
                objectHashMap.put("totalBatchCount", totalBatchCount);

            }
            AnalyticsHelper.Companion.track(objectHashMap, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Calls setSupportActionBar again on each run, which lets it restore the title after the
     * student step changed it.
     */
    public final void setupToolbarTitle() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(isDuplicate ? getString(R.string.duplicate_batch) :
                getString(R.string.create_new_batch));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showBatchInfoFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is built from the current batch and isDuplicate, so returning from the
        // student step shows the batch as it was last submitted.
        fragmentTransaction.replace(R.id.frame_layout, BatchInfoFragment.newInstance(batch,
                false, isDuplicate), BatchInfoFragment.TAG).addToBackStack(BatchInfoFragment.TAG);
        fragmentTransaction.commit();
        // Set right after commit, so the tag reflects the requested step even before the
        // transaction actually runs.
        currentFragmentTag = BatchInfoFragment.TAG;
    }

    public final void setupSelectStudentsToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.text_select_student);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showSelectStudentsFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Passes the source batch's code rather than the copy's code, which was blanked in
        // onCreate.
        fragmentTransaction.replace(R.id.frame_layout,
                SelectStudentsFragment.newInstance(originalBatchCode),
                SelectStudentsFragment.TAG)
                .addToBackStack(SelectStudentsFragment.TAG);
        fragmentTransaction.commit();
        currentFragmentTag = SelectStudentsFragment.TAG;
    }

    public final void trackBatchListingEvent(String eventName, BatchBaseModel batchBaseModel, int tutorId) {

        // Skips tracking entirely when there is no batch.
        if (batchBaseModel == null)
            return;
        try {
            HashMap<String, Object> properties = new HashMap<>();
            // The guard checks the batch code, but the values added are the batch id and name;
            // both are left out when the code is null.
            if (batchBaseModel.getBatchCode() != null) {
                properties.put("batch_id", batchBaseModel.getBatchId());
                properties.put("batch_name", batchBaseModel.getName());
            }
            // tutor_id is left out when the id is -1.
            if (tutorId != -1)
                properties.put("tutor_id", tutorId);

            Analytics2.Companion.track(eventName, properties, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
