package co.valmera.app.ui.tutor.smsrecharge;

import co.valmera.app.ui.base.BasePresenter2;

/**
 * Loads a tutor's SMS or live-class balance and records a paid recharge.
 */
public interface MvpPresenter<V extends SmsRechargeView> extends BasePresenter2<V> {

    /**
     * A lite app's organisation sells no recharge in the app: its help and support takes over.
     */
    boolean shouldRedirectToHelpAndSupport();

    /**
     * Only a tutor recharges.
     */
    boolean hasPermission();

    void fetchSmsDetails();

    void fetchLiveStreamDetails();

    void rechargeSms(String paymentId, Long amount, Long units);

    void rechargeLive(String paymentId, Long amount, Long units);
}
