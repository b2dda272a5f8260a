/*
 * Each request goes through call with its own API tag and hands its result to one view callback:
 * the inner data of the SMS details, the whole live-stream model, or a bare success for either
 * recharge. The redirect check reads the stored organisation details.
 */
package co.valmera.app.ui.tutor.smsrecharge;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

public class SmsRechargePresenter<V extends SmsRechargeView> extends BasePresenter<V> implements MvpPresenter<V> {

    @Inject
    public SmsRechargePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public boolean shouldRedirectToHelpAndSupport() {
        OrganizationDetails organization = getOrganizationDetails2();
        // All four conditions must hold. No organisation, a lite flag other than 1, or a missing
        // help-and-support entry or deeplink each gives false.
        return organization != null && organization.getIsAppLite() == 1
                && organization.getHelpAndSupport() != null && organization.getHelpAndSupport().getDeeplink() != null;
    }

    @Override
    public boolean hasPermission() {
        return isTutor();
    }

    @Override
    public void fetchSmsDetails() {
        call(getDataManager().getSmsDetails(), model -> getMvpView().showSmsDetails(model.getData()), "API_SMS_DETAILS");
    }

    @Override
    public void fetchLiveStreamDetails() {
        call(getDataManager().getLiveStreamDetails(), model -> getMvpView().showLiveStreamData(model), "API_LIVE_DETAILS");
    }

    @Override
    public void rechargeSms(String paymentId, Long amount, Long units) {
        // The recharge response body is not read; only its success reaches the view.
        call(getDataManager().rechargeSms(paymentId, amount, units), response -> getMvpView().onSmsRechargeSuccess(),
                "API_SMS_RECHARGE");
    }

    @Override
    public void rechargeLive(String paymentId, Long amount, Long units) {
        call(getDataManager().rechargeLive(paymentId, amount, units), response -> getMvpView().onLiveRechargeSuccess(),
                "API_LIVE_RECHARGE");
    }
}
