package co.valmera.app.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.di.component.DaggerActivityComponent;
import co.valmera.app.di.module.ActivityModule;

import butterknife.Unbinder;

/**
 * The base of the app's screens: their Dagger component, their ButterKnife binding, and the
 * messages, progress and navigation that presenters ask of a screen (ActivityView).
 */
public class BaseActivity extends AppCompatActivity implements ActivityView {

    private ActivityComponent activityComponent;
    private Unbinder unbinder;
    private ProgressDialog progressDialog;

    public ActivityComponent getActivityComponent() {
        if (activityComponent == null) {
            activityComponent = DaggerActivityComponent.builder()
                    .activityModule(new ActivityModule(this))
                    .applicationComponent(((ValmeraApplication) getApplication()).getApplicationComponent())
                    .build();
        }
        return activityComponent;
    }

    public void setUnBinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(@StringRes int resId) {
        showToast(getString(resId));
    }

    /**
     * isLong keeps the message up longer.
     */
    public void showMessage(@StringRes int resId, boolean isLong) {
        Toast.makeText(this, resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showErrorMessage(@StringRes int resId) {
        showError(getString(resId));
    }

    @Override
    public void showError(String message) {
        showToast(message != null ? message : getString(R.string.some_error));
    }

    @Override
    public void showErrorResource(@StringRes int resId) {
        showError(getString(resId));
    }

    @Override
    public void showErrorMessageRes(@StringRes int resId) {
        showError(getString(resId));
    }

    @Override
    public void showConflictError(String message) {
        showError(message);
    }

    @Override
    public void showServerError(String message) {
        showError(message);
    }

    @Override
    public void dismissErrorDialog() {
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showContent() {
        hideLoading();
    }

    @Override
    public void updateFeeSettingsView() {
    }

    @Override
    public void showFeeSettings(FeeSettingsModel feeSettingsModel) {
    }

    @Override
    public void showLead(CreateLeadResponse createLeadResponse) {
    }

    /**
     * A screen that retries its own calls after a token refresh overrides this.
     */
    @Override
    public void retryFailed(Bundle bundle, String apiName) {
        showErrorResource(R.string.some_error);
    }

    @Override
    public int getSelectedOrgIdFromView() {
        return ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager().getSelectedOrgId();
    }

    /**
     * The launcher screen decides where a logged-out user goes.
     */
    @Override
    public void navigateToLogin() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void clearNavigationStack() {
        finishAffinity();
    }

    @Override
    public void onLogoutFinished() {
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    // The start's screens.

    public ActivityComponent getComponent() {
        return getActivityComponent();
    }

    public DataManager getDataManager() {
        return ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager();
    }

    /**
     * Makes the screens' view models; there is nothing to inject first.
     */
    public androidx.lifecycle.ViewModelProvider.Factory getViewModelFactory() {
        return new co.valmera.app.di.ViewModelFactory(
                ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager());
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showMessage(@StringRes int resId) {
        showToast(getString(resId));
    }

    public String getOrganizationId() {
        return AppUrls.Instance.getOrgId();
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A launch the stored settings block shows why and closes the screen.
     */
    public boolean isLaunchBlocked() {
        if (getDataManager().isLaunchBlocked()) {
            showToast(R.string.launch_blocked);
            finish();
            return true;
        }
        return false;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public android.app.Application getApplicationInstance() {
        return getApplication();
    }

    public void showSnackbar(String message, boolean isLong) {
        if (message != null) {
            Toast.makeText(this, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A screen whose first load failed shows how to try again; the home screens override it.
     */
    public void showRetryLayout(Bundle savedInstanceState, String intentActionText) {
        showErrorResource(R.string.connection_error);
    }

    public void showErrorRes(@StringRes int resId) {
        showErrorResource(resId);
    }

    public void setUnbinder(Unbinder unbinder) {
        setUnBinder(unbinder);
    }
}
