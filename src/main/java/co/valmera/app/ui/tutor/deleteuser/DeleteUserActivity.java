package co.valmera.app.ui.tutor.deleteuser;

import android.os.Bundle;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

/**
 * The registered users of a tutor's organisation, opened from settings.
 */
public class DeleteUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.reg_users);
        setContentView(title);
    }
}
