/*
 * Drives the coin-history screen. fetchCreditHistory requests the next page through ApiPresenter's
 * call, then advances the page and stores the paging and redeem flags. It passes the redeem
 * limits, then the balance and history, to the view. The loading flag is set before each request
 * and cleared by call's last callback, and resetPagination returns to page 1. The organisation,
 * user and date helpers serve the screen's rendering.
 */
package co.valmera.app.ui.common.creditmanagement;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Pages through the user's coin history (page 1 first) and keeps whether coins can be redeemed.
 */
public class CreditManagementPresenter<V extends CreditManagementView> extends ApiPresenter<V> {

    private int nextPage = 1;
    private boolean loading;
    private boolean morePages = true;
    private boolean creditsEnabled;

    @Inject
    public CreditManagementPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                     CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchCreditHistory() {
        loading = true;
        call(getDataManager().getCreditHistory(nextPage), response -> {
            // Advanced only on success, so a failed request asks again for the same page.
            nextPage++;
            morePages = response.isHasMore();
            // Only the value 1 turns redeeming on.
            creditsEnabled = response.getCreditsEnabled() == 1;
            getMvpView().onRedeemConfigFetched(response.getMinRedeemCoins(), response.getRedeemMessage());
            getMvpView().onCreditHistoryFetched(response.getCredits(), response.getHistory());
        }, () -> loading = false);
    }

    public boolean isCreditsEnabled() {
        return creditsEnabled;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean hasMorePages() {
        return morePages;
    }

    public void resetPagination() {
        nextPage = 1;
        morePages = true;
    }

    /**
     * The server took the coins when they were redeemed; the history reloads when the success
     * dialog closes. Until then the redeem button must not offer the spent coins again.
     */
    public void updateRedeemedCredits(int creditSpent) {
        // Turning paging off keeps scrolling from loading more history pages until the reload.
        morePages = false;
    }

    public OrganizationDetails getOrganizationDetails() {
        OrganizationDetails details = readOrganizationDetails();
        // Falls back to an empty OrganizationDetails, so callers need no null check.
        return details != null ? details : new OrganizationDetails();
    }

    public UserBaseModel getUserDetails() {
        return getCurrentUserModel();
    }

    public String formatDate(String createdAt) {
        // The input must match the pattern, with milliseconds and a literal Z. The output is the
        // default date format followed by a 12-hour time with AM/PM.
        return DateUtils3.Formatter.convertDateFormat(createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                DateUtils3.DEFAULT_DATE_FORMAT + ", hh:mm a");
    }
}
