/*
 * Base for fee screens: a subclass calls setupToolbar after setContentView, with a layout that
 * holds R.id.toolbar, and the up arrow then finishes the activity.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.view.MenuItem;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

/**
 * A fee screen with the toolbar's back arrow, which closes it.
 */
public abstract class FeeScreenActivity extends BaseActivity {

    protected void setupToolbar(@StringRes int title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the up arrow reports; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
