package co.valmera.app.ui.common.checkUser;

import android.os.Bundle;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;

/**
 * After sign-up: the landing screen looks at the new session and opens the home for the user's
 * type.
 */
public class CheckUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(LoginLandingActivity.LoginLandingLauncher.newIntent(this));
        finish();
    }
}
