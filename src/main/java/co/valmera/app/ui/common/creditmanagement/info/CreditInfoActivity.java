/*
 * Shows the list of credit entries and the credit terms text, loaded through the injected
 * presenter. onCreate inflates the layout, injects and binds the views, and attaches the activity
 * to the presenter. It then builds the toolbar and an empty list adapter before asking for data.
 * The presenter answers through showCreditInfo, which fills the adapter and the terms, or through
 * showLoadError, which closes the screen. With no network the screen closes before any request is
 * made.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.view.ViewCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.credit.CreditInfo;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;

import javax.inject.Inject;

public class CreditInfoActivity extends BaseActivity implements CreditInfoView {

    @Inject
    public CreditInfoPresenter<CreditInfoView> presenter;

    @BindView(R.id.recycler_credit_info)
    public RecyclerView recyclerCreditInfo;
    @BindView(R.id.tv_credit_terms)
    public TextView tv_credit_terms;
    public CreditInfoAdapter adapter;

    @Override
    public void showCreditInfo(CreditInfo creditInfo) {
        // The adapter copies the items into its own list, so it must already exist; initContent
        // creates it before the fetch starts.
        adapter.replaceItems(creditInfo.getCreditInfoItems());
        tv_credit_terms.setText(creditInfo.getTermsText());
    }

    @Override
    public void showLoadError() {
        showToast(getString(R.string.error_showing_credit_values));
        // Closes the screen after the error toast, so it never stays open with an empty list.
        finish();
    }


    //region REGULAR SETUP

    public final void setupDependencies() {
        // Injection must come before presenter.onAttach, because presenter is null until then.
        getActivityComponent().inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before setupDependencies, because binding looks up the views in
        // it.
        setContentView(R.layout.activity_credit_info);
        setupDependencies();
        initContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(co.valmera.kconcept.R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.earn_coins);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    //endregion

    //region ON CREATE INIITIALIZATION METHODS

    public final void initContent() {
        setupToolbar();
        // Keeps the list out of nested scrolling with its parent views.
        ViewCompat.setNestedScrollingEnabled(recyclerCreditInfo, false);
        // The adapter starts with an empty list and fills it later through replaceItems.
        adapter = new CreditInfoAdapter(new ArrayList<>(), this);
        recyclerCreditInfo.setAdapter(adapter);
        recyclerCreditInfo.setLayoutManager(new LinearLayoutManager(this));

        if (isNetworkConnected()) {
            presenter.fetchCreditInfo();
        } else {
            showToastById(R.string.internet_connection_error);
            finish();
        }
    }
    //endregion

}
