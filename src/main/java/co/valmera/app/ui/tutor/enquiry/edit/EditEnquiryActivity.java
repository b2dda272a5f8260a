/*
 * Lets the user edit an enquiry passed in the intent and send it to the server. The form is filled
 * from the enquiry, and save copies the trimmed fields back into that same object before
 * updateEnquiry runs. On success the changed enquiry is returned with RESULT_OK and the screen
 * closes; on failure the error goes to the presenter and the screen stays open.
 */
package co.valmera.app.ui.tutor.enquiry.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter;

import javax.inject.Inject;

/**
 * Edits an enquiry (param_enquiry): its name, subject, mobile and notes; the saved enquiry goes
 * back under param_enquiry. Without PARAM_IS_EDITABLE the fields are only shown.
 */
public class EditEnquiryActivity extends BaseActivity {

    @Inject
    public BasePresenter<ActivityView> presenter;

    /**
     * The one object that fills the form and is sent back; save changes it in place.
     */
    private Enquiry enquiry;
    private EditText etName, etSubject, etMobile, etNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_enquiry);
        enquiry = getIntent().getParcelableExtra("param_enquiry");
        if (enquiry == null) {
            showToastMessage(R.string.enquiry_display_error);
            finish();
            return;
        }
        // Injection follows the null check, so after an early finish presenter is null, which
        // onDestroy allows for.
        getActivityComponent().inject(this);
        presenter.attachView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.edit_enquiry);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etName = findViewById(R.id.et_enquiry_name);
        etSubject = findViewById(R.id.et_enquiry_subject);
        etMobile = findViewById(R.id.et_enquiry_mobile);
        etNotes = findViewById(R.id.et_enquiry_notes);
        etName.setText(enquiry.getName());
        etSubject.setText(enquiry.getSubject());
        etMobile.setText(enquiry.getMobile());
        etNotes.setText(enquiry.getNotes());
        boolean editable = getIntent().getBooleanExtra("PARAM_IS_EDITABLE", false);
        // A disabled button gets no taps, so when the extra is absent or false the listener below
        // does not run from a tap.
        findViewById(R.id.btn_save_enquiry).setEnabled(editable);
        findViewById(R.id.btn_save_enquiry).setOnClickListener(v -> save());
    }

    private void save() {
        // A name of only spaces trims to empty and is refused with a toast; the other fields may
        // be empty.
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            showToastMessage(R.string.enter_enquiry_name);
            return;
        }
        // The fields are written into enquiry before the request, so after a failure it already
        // holds the typed values, and a second save sends them again.
        enquiry.setName(etName.getText().toString().trim());
        enquiry.setSubject(etSubject.getText().toString().trim());
        enquiry.setMobile(etMobile.getText().toString().trim());
        enquiry.setNotes(etNotes.getText().toString().trim());
        showLoading();
        presenter.getCompositeDisposable().add(presenter.getDataManager().updateEnquiry(enquiry)
                .subscribeOn(presenter.getSchedulerProvider().ioThread())
                .observeOn(presenter.getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    hideLoading();
                    // The caller reads the updated enquiry from param_enquiry in the result
                    // intent.
                    setResult(RESULT_OK, new Intent().putExtra("param_enquiry", enquiry));
                    finish();
                }, throwable -> {
                    hideLoading();
                    presenter.handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_ENQUIRY_EDIT");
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
