/*
 * Lets a tutor edit a batch's subjects as one comma-separated text and save them. onCreate needs
 * the batch in param_batch_details and closes with an error if it is missing. Otherwise it injects
 * and attaches the presenter, fills the text from the batch's subject names and wires up Save.
 * save splits and trims the text and hands the names to the presenter, whose success callback
 * onBatchUpdated returns the batch to the caller.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Fills in the batch details a test needs: the subjects the batch studies. Saved, it returns
 * 12311 with the batch as param_batch_details.
 */
public class UpdateBatchActivity extends BaseActivity implements UpdateBatchView {
    public static final int RESULT_BATCH_UPDATED = 12311;

    @Inject
    public UpdateBatchPresenter<UpdateBatchView> presenter;

    private BatchBaseModel batch;
    private EditText subjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_batch);
        batch = getIntent().getParcelableExtra("param_batch_details");
        // This check comes before injection, so an early finish leaves presenter null, which
        // onDestroy guards against.
        if (batch == null) {
            showErrorMessage(R.string.error_loading_data);
            finish();
            return;
        }
        getActivityComponent().inject(this);
        presenter.attachView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(batch.getName());
        subjects = findViewById(R.id.et_subjects);
        ArrayList<String> names = new ArrayList<>();
        for (NameId subject : batch.getSubjects()) {
            names.add(subject.getName());
        }
        // Subjects named Maths and Physics show as "Maths, Physics".
        subjects.setText(String.join(", ", names));
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void save() {
        ArrayList<String> names = new ArrayList<>();
        // " Maths ,, Physics " splits into three parts; the empty one is dropped and the rest are
        // trimmed, giving Maths and Physics.
        for (String name : subjects.getText().toString().split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        if (names.isEmpty()) {
            showToastMessage(R.string.enter_a_subject);
            return;
        }
        presenter.updateSubjects(batch.getBatchId(), names);
    }

    @Override
    public void onBatchUpdated() {
        // The batch returned is the one received; the edited subject names are not written into
        // it.
        setResult(RESULT_BATCH_UPDATED, new Intent().putExtra("param_batch_details", batch));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
