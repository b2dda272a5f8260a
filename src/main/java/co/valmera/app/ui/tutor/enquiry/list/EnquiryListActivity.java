/*
 * Lists the enquiries returned by getEnquiries as "name - subject" rows and opens
 * EnquiryDetailsActivity for a tapped one. Each load parses the response's data array with Gson
 * into Enquiry objects, builds the row texts in the same order and sets a fresh adapter. The
 * details screen is started for a result, and only a RESULT_OK answer reloads the list.
 */
package co.valmera.app.ui.tutor.enquiry.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.tutor.enquiry.details.EnquiryDetailsActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The tutor's enquiries (the side panel's SCREEN_ENQUIRIES link): one opens in its details, and the
 * list loads again when the details changed it.
 */
public class EnquiryListActivity extends BaseActivity {

    /**
     * Request code that ties the details launch to the reload in onActivityResult.
     */
    private static final int REQUEST_ENQUIRY = 9056;

    @Inject
    public BasePresenter<ActivityView> presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_list);
        getActivityComponent().inject(this);
        presenter.attachView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.enquiries);
        load();
    }

    private void load() {
        // No loading indicator is shown; failures go to the presenter's handleError, with a
        // Throwable that is not a RetrofitException passed as null.
        presenter.getCompositeDisposable().add(presenter.getDataManager().getEnquiries()
                .subscribeOn(presenter.getSchedulerProvider().ioThread())
                .observeOn(presenter.getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    List<Enquiry> enquiries = new ArrayList<>();
                    List<String> rows = new ArrayList<>();
                    // Both lists are filled in the same loop, so a row's position is also the
                    // index of its Enquiry in enquiries.
                    for (JsonElement e : response.getAsJsonArray("data")) {
                        Enquiry enquiry = new Gson().fromJson(e, Enquiry.class);
                        enquiries.add(enquiry);
                        rows.add(enquiry.getName() + " - " + enquiry.getSubject());
                    }
                    ListView list = findViewById(R.id.lv_enquiries);
                    // A new adapter replaces the previous one on every load, so a reload shows the
                    // fresh rows instead of adding to the old ones.
                    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
                    // The details screen gets the tapped Enquiry, an empty TutorBaseModel as the
                    // current tutor and editing switched on.
                    list.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                            new Intent(this, EnquiryDetailsActivity.class).putExtra("param_enquiry", enquiries.get(position))
                                    .putExtra("PARAM_CURRENT_TUTOR", new TutorBaseModel()).putExtra("PARAM_IS_EDITABLE", true),
                            REQUEST_ENQUIRY));
                    // With an empty data array the no-enquiries text shows; otherwise it is
                    // hidden.
                    findViewById(R.id.tv_no_enquiries).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                }, throwable -> presenter.handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null,
                        null, "API_ENQUIRIES")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves the current list as it is.
        if (requestCode == REQUEST_ENQUIRY && resultCode == RESULT_OK) {
            load();
        }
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
