/*
 * Shows the user's coin balance and a paged credit history, and lets the user redeem coins.
 * onCreate injects the presenter, binds views, builds the list and requests the first page. The
 * presenter answers through onCreditHistoryFetched, which records the total and appends rows, and
 * through onRedeemConfigFetched, which stores the redeem threshold and message. Scrolling the last
 * row into view asks for the next page while the presenter is idle and has more pages. Redeeming
 * opens a bottom sheet that reports back through onCreditsRedeemed, and dismissing the success
 * dialog clears the list and reloads history from page one.
 */
package co.valmera.app.ui.common.creditmanagement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.credit.CreditsHistory;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import co.valmera.app.ui.common.creditmanagement.CreditManagementPresenter;
import co.valmera.app.ui.common.creditmanagement.CreditManagementView;
import co.valmera.app.ui.common.creditmanagement.SmsRechargeBottomSheet;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.dialogs.StatusDialog;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CreditManagementActivity extends BaseActivity implements CreditManagementView, SmsRechargeBottomSheet.RedeemListener {

    @Inject
    public CreditManagementPresenter<CreditManagementView> presenter;

    @BindView(R.id.collapsing_toolbar)
    public CollapsingToolbarLayout collapsingToolbarLayout;

    @BindView(co.valmera.kconcept.R.id.app_bar_layout)
    public AppBarLayout appBarLayout;

    @BindView(R.id.txt_credits)
    public TextView txtCredits;

    @BindView(R.id.txt_num_credits)
    public TextView txtNumCredits;

    @BindView(R.id.recycler_credits)
    public RecyclerView recyclerCredits;

    @BindView(R.id.layout_credits_header)
    public View layoutCreditsHeader;

    @BindView(R.id.layout_no_credits)
    public View layoutNoCredits;

    public static final String TAG = CreditManagementActivity.class.getSimpleName();

    public CreditHistoryAdapter adapter;

    /**
     * The last total parsed from a non-empty history page. It is shown in the collapsed header,
     * checked against the redeem threshold and handed to the recharge sheet.
     */
    public int totalCredits;
    /**
     * Stays 0 until onRedeemConfigFetched runs, so until then any non-negative total passes the
     * redeem check.
     */
    public int minRedeemCoins;
    public String redeemMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_management);
        setupDependencies();
        setupViews();
        presenter.fetchCreditHistory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates a single-option menu and turns its item into an info icon; the empty title
        // leaves only the icon.
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem option1 = menu.findItem(R.id.option_1);

        option1.setIcon(R.drawable.ic_info);
        option1.setTitle("");

        return true;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // app icon in action bar clicked; go home
            onBackPressed();
            return true;
        } else if (id == R.id.option_1) {
            // The analytics event is logged only when credits are enabled, but the info screen
            // opens either way.
            if (presenter.isCreditsEnabled()) {
                AppConstants.logEvent(this, "Coins info click");
            }
            Intent intent = new Intent(this, CreditInfoActivity.class);
            startActivity(intent);
            return true;
        }

        // Items not handled above get the default handling.
        return super.onOptionsItemSelected(item);
    }

    public final void setupDependencies() {
        // onAttach needs the injected presenter, and setupViews needs both the presenter and the
        // bound views, so both steps come first.
        getActivityComponent().injectCreditManagementActivity(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        // The toolbar is looked up directly rather than through a bound field.
        Toolbar toolBar = (Toolbar) findViewById(co.valmera.kconcept.R.id.toolbar);
        toolBar.setNavigationIcon(R.drawable.ic_arrow_back);

        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(R.string.coins);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupViews() {
        setupToolbar();

        // The adapter shares the presenter so every row formats its date through it.
        adapter = new CreditHistoryAdapter(new ArrayList<>(), this, presenter);
        recyclerCredits.setAdapter(adapter);
        recyclerCredits.setLayoutManager(new LinearLayoutManager(this));
        recyclerCredits.setNestedScrollingEnabled(true);

        // Called as the app bar collapses or expands, to swap the header text.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> updateHeaderTitle(appBarLayout, verticalOffset));

        recyclerCredits.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // True when the final row is on screen. Example: with 20 rows, a last visible
                // position of 19 gives 19 + 1 == 20 and triggers a load; 18 does not.
                if (layoutManager.findLastVisibleItemPosition() + 1 == layoutManager.getItemCount()) {
                    // onScrolled fires many times per gesture, so the loading flag keeps it to one
                    // request per page. onCreditHistoryFetched clears the flag.
                    if (!presenter.isLoading() && presenter.hasMorePages()) {
                        presenter.fetchCreditHistory();
                    }
                }
            }
        });
    }

    private void updateHeaderTitle(AppBarLayout appBarLayout, int verticalOffset) {
        // The bar counts as collapsed once its visible height has shrunk to the minimum height.
        // Example: height 400, offset -300 and minimum 100 give 100 <= 100, so the total is shown;
        // offset -250 gives 150 and the history title comes back.
        if (collapsingToolbarLayout.getHeight() + verticalOffset <= ViewCompat.getMinimumHeight(collapsingToolbarLayout)) {
            // Uses the same number format as the large counter, so both show the total alike.
            String numCredits = ErrorLogger.getNumberFormat().format(totalCredits);
            txtCredits.setText(getString(R.string.total_coins).concat(numCredits));
        } else {
            txtCredits.setText(getString(R.string.credit_history));
        }
    }

    @Override
    public void onCreditHistoryFetched(String credits, ArrayList<CreditsHistory> creditHistoryArrayList) {
        // Loading is cleared even for an empty page, so scrolling can request again.
        presenter.setLoading(false);
        // An empty page leaves the views, the total and the list unchanged.
        if (creditHistoryArrayList.size() > 0) {
            layoutNoCredits.setVisibility(View.GONE);
            layoutCreditsHeader.setVisibility(View.VISIBLE);
            txtCredits.setVisibility(View.VISIBLE);

            // credits must be a plain integer string; anything else makes parseInt throw
            // NumberFormatException.
            totalCredits = Integer.parseInt(credits);
            txtNumCredits.setText(ErrorLogger.getNumberFormat().format(Integer.parseInt(credits)));
            adapter.addHistory(creditHistoryArrayList);
        }
    }

    @Override
    public void onRedeemConfigFetched(int minRedeemCoins, String redeemMessage) {
        this.minRedeemCoins = minRedeemCoins;
        this.redeemMessage = redeemMessage;
    }


    @OnClick(R.id.txt_redeem)
    public void onRedeemClicked() {
        // Three paths in priority order: international organisations go to the help and support
        // deeplink, organisations with credits enabled go through the coin threshold, and the rest
        // open support chat.
        if (ViewUtils.isTrue(presenter.getOrganizationDetails().getIsInternational())) {
            DeeplinkModel deeplinkModel = presenter.getOrganizationDetails().getHelpAndSupport().getDeeplink();
            // With no deeplink configured, the tap does nothing.
            if (deeplinkModel != null) {
                DeeplinkNavigator.DeeplinkHelperInstance.openDeeplink(this, deeplinkModel, presenter.getUserDetails().getType());
            }
        } else if (presenter.isCreditsEnabled()) {
            AppConstants.logEvent(this, "Coins redeem now click");
            // At least the minimum number of coins is needed. With a minimum of 100, exactly 100
            // opens the recharge sheet.
            if (totalCredits >= minRedeemCoins) {
                showSmsRechargeSheet();
            } else {
                showMessageDialog(getString(R.string.you_need_atleast_percent_coins_to_redeem, minRedeemCoins), getString(R.string.okay));
            }
        } else {
            // Support chat opens filtered to conversations tagged "support".
            List<String> tags = new ArrayList<>();
            tags.add("support");

            Freshchat.showConversations(this, new ConversationOptions()
                    .filterByTags(tags, getString(R.string.app_name))
            );
        }
    }

    public final void showSmsRechargeSheet() {
        SmsRechargeBottomSheet rechargeBottomSheet = SmsRechargeBottomSheet.newInstance(minRedeemCoins, redeemMessage, totalCredits);
        // The listener is set before the sheet is shown so the sheet can call onCreditsRedeemed
        // back on this activity.
        rechargeBottomSheet.setRedeemListener(this);
        rechargeBottomSheet.show(getSupportFragmentManager(), "SmsRechargeBottomSheet");
    }

    @Override
    public void onCreditsRedeemed(int creditSpent, int smsAmount) {
        // The presenter records the spent coins before the success dialog appears.
        presenter.updateRedeemedCredits(creditSpent);
        showRedeemSuccessDialog(smsAmount);
    }

    public final void showRedeemSuccessDialog(int smsAmount) {
        // The dialog's button action is empty; the follow-up work runs from the dismiss listener
        // instead.
        Dialog dialog = new StatusDialog(this, R.drawable.ic_done_dialog, getString(R.string.coins_redeemed_successfully), getString(R.string.sms_credited, smsAmount),
                getString(R.string.thanks_got_it), () -> {
        }, true);
        dialog.show();
        // Any dismissal, by the button or otherwise, triggers the reload.
        dialog.setOnDismissListener(this::onRedeemDialogDismissed);
    }

    private void onRedeemDialogDismissed(DialogInterface dialog) {
        // The order is clear, reset, then fetch. Clearing first stops the new first page from
        // being appended after stale rows, and resetting makes the fetch start at page one.
        adapter.clearHistory();
        presenter.resetPagination();
        presenter.fetchCreditHistory();
    }
}
