/*
 * Shows the instructions for a test and, on Start, opens TestTakingActivity with the test id and
 * access token taken from this screen's own intent, then finishes so that going back from the test
 * does not return here.
 */
package co.valmera.app.ui.student.cms.instructions;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.cms.taketest.TestTakingActivity;

/**
 * How a native test is taken, before it starts; Start opens the test with the same PARAM_TEST_ID
 * and PARAM_CMS_ACT.
 */
public class InstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_instructions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.instructions);
        Button start = findViewById(R.id.btn_start_test);
        start.setOnClickListener(v -> {
            // A missing test id is passed on as -1, and a missing token as null.
            startActivity(new Intent(this, TestTakingActivity.class)
                    .putExtra("PARAM_TEST_ID", getIntent().getIntExtra("PARAM_TEST_ID", -1))
                    .putExtra("PARAM_CMS_ACT", getIntent().getStringExtra("PARAM_CMS_ACT")));
            // Finishing here removes the instructions from the back stack once the test opens.
            finish();
        });
    }
}
