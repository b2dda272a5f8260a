/*
 * Screen-side contract presenters call: loading, several error variants, fee and EMI-lead display,
 * retry after a failed call, and session-ending navigation.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;

import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;

/**
 * What a presenter may ask of its screen. BaseActivity and BaseFragment implement all of it.
 */
public interface ActivityView {

    void showLoading();

    void hideLoading();

    void showErrorResource(@StringRes int resId);

    void showErrorMessageRes(@StringRes int resId);

    void showConflictError(String message);

    void showServerError(String message);

    void showError(String message);

    void dismissErrorDialog();

    void showContent();

    void updateFeeSettingsView();

    void showFeeSettings(FeeSettingsModel feeSettingsModel);

    void showLead(CreateLeadResponse createLeadResponse);

    /**
     * BaseActivity's default only shows the generic error; screens that can repeat the named call
     * override it using the bundle.
     */
    void retryFailed(Bundle bundle, String apiName);

    /**
     * BaseActivity answers from the DataManager's stored selected organisation, not from anything
     * on screen.
     */
    int getSelectedOrgIdFromView();

    void navigateToLogin();

    void clearNavigationStack();

    void onLogoutFinished();

    /**
     * BaseActivity returns the activity itself here.
     */
    Context getContext();

    Context getApplicationContext();
}
