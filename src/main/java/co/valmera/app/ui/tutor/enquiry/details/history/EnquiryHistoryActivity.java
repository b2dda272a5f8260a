/*
 * Shows an enquiry's history as plain text rows. The enquiry comes from the intent; without it the
 * screen shows a toast and closes before injection. Otherwise it uses the injected presenter's
 * data manager and schedulers to fetch the history for the enquiry's id off the main thread. Each
 * returned string is appended to an adapter that starts empty, and failures are handed to the
 * presenter's handleError.
 */
package co.valmera.app.ui.tutor.enquiry.details.history;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * What happened to an enquiry (param_enquiry), newest last: follow-ups added and marked, status
 * changes, messages.
 */
public class EnquiryHistoryActivity extends BaseActivity {

    @Inject
    public BasePresenter<ActivityView> presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_history);
        Enquiry enquiry = getIntent().getParcelableExtra("param_enquiry");
        if (enquiry == null) {
            showToastMessage(R.string.enquiry_display_error);
            finish();
            return;
        }
        // Injection comes after the null check, so on the early finish presenter stays null, which
        // onDestroy checks for.
        getActivityComponent().inject(this);
        presenter.attachView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setTitle(enquiry.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView list = findViewById(R.id.lv_enquiry_history);
        // Starts empty, so the list stays blank while the request runs.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        showLoading();
        presenter.getCompositeDisposable().add(presenter.getDataManager().getEnquiryHistory(enquiry.getId())
                .subscribeOn(presenter.getSchedulerProvider().ioThread())
                .observeOn(presenter.getSchedulerProvider().mainThread())
                .subscribe(history -> {
                    hideLoading();
                    adapter.addAll(history);
                }, throwable -> {
                    hideLoading();
                    // A Throwable that is not a RetrofitException reaches handleError as null.
                    presenter.handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_ENQUIRY_HISTORY");
                }));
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
