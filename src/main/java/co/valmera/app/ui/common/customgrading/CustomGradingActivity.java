package co.valmera.app.ui.common.customgrading;

import android.os.Bundle;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

/**
 * The tutor's custom grading setting, opened from settings.
 */
public class CustomGradingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.custom_grading);
        setContentView(title);
    }
}
