/*
 * Screen for refer-and-earn with a toolbar, a refer button and a terms menu option. onCreate sets
 * the layout, then inject binds views, injects dependencies and attaches the presenter, and only
 * then does initUi set up the toolbar. That order matters because the toolbar field must be bound
 * before setupToolbar uses it. The refer button logs an event twice and opens an Intercom message
 * composer prefilled from a string resource, while the menu option opens a PDF viewer for the
 * terms URL.
 */
package co.valmera.app.ui.tutor.referearn;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;

import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.utils.AppConstants;

import io.intercom.android.sdk.Intercom;

import javax.inject.Inject;

public class ReferEarnActivity extends BaseActivity implements ActivityView {

    @Inject
    public BasePresenter2<ActivityView> presenter;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_earn);
        // inject must follow setContentView because view binding searches the inflated layout.
        inject();
        initUi();
    }

    public final void inject() {
        // Binding happens before component injection, and the returned unbinder is handed to the
        // base class through setUnbinder.
        setUnbinder(ButterKnife.bind(this));
        getComponent().inject(this);
        presenter.attachView(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        // The single-option menu's only item is retitled to the terms and conditions text.
        menu.findItem(R.id.option_1).setTitle(R.string.terms_conditions);
        return true;
    }


    @Override
    public void onDestroy() {
        // The null check covers the case where injection never assigned the presenter.
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar just installed the
        // toolbar.
        getSupportActionBar().setTitle(R.string.refer_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.btn_refer_earn)
    public void onReferEarnClicked() {
        AppConstants.logEvent("like to refer");
        AppConstants.logContextEvent(this, "like to refer");
        Intercom.client().displayMessageComposer(getString(R.string.intercom_refer_msg));
    }

    public final void initUi() {
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.option_1) {
            // The terms document URL comes from a string resource and is passed under the
            // PARAM_DOC_URL extra key.
            startActivity(new Intent(this, PdfViewerActivity.class)
                    .putExtra("PARAM_DOC_URL", getString(R.string.refer_earn_tc_url)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
