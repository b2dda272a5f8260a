package co.valmera.app.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.di.component.DaggerActivityComponent;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.di.ViewModelFactory;
import co.valmera.app.utils.rx.SchedulerProvider;

import butterknife.Unbinder;

/**
 * The base of the app's screens: their Dagger component, their ButterKnife binding, and the
 * messages, progress and navigation that presenters ask of a screen (ActivityView).
 */
public class BaseActivity extends AppCompatActivity implements ActivityView {

    private ActivityComponent activityComponent;
    private Unbinder unbinder;
    private ProgressDialog progressDialog;
    /** This build's organisation, as the screens read it (a field: some subclasses declare their own getOrganizationId()). */
    protected final String organizationId = co.valmera.app.data.network.config.AppUrls.Instance.getOrgId();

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

    public void setUnbinder(Unbinder unbinder) {
        setUnBinder(unbinder);
    }

    /**
     * The progress dialog with a message of the screen's own.
     */
    public void showProgressDialog(String message) {
        showLoading();
        progressDialog.setMessage(message);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void showError(@StringRes int resId) {
        showError(getString(resId));
    }

    public ActivityComponent activityComponent() {
        return getActivityComponent();
    }

    /**
     * Makes the screens' view models; there is nothing to inject first.
     */
    public androidx.lifecycle.ViewModelProvider.Factory getViewModelFactory() {
        return new co.valmera.app.di.ViewModelFactory(
                ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager());
    }

    public androidx.lifecycle.ViewModelProvider.Factory getVmFactory() {
        return getViewModelFactory();
    }

    public void showLoader() {
        showLoading();
    }

    public void hideLoader() {
        hideLoading();
    }

    public void showSuccessMessage(String message) {
        showToast(message);
    }

    public void requestPermissions(int requestCode, String... permissions) {
        askPermissions(requestCode, permissions);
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

    /**
     * The EMI partner's offer for the instalment.
     */
    @Override
    public void showLead(CreateLeadResponse createLeadResponse) {
        new AlertDialog.Builder(this)
                .setTitle(createLeadResponse.getPartnerName())
                .setMessage(getString(R.string.emi_offer, createLeadResponse.getPartnerName(),
                        String.valueOf(createLeadResponse.getAmount()), createLeadResponse.getTenureMonths(),
                        String.valueOf(createLeadResponse.getMonthlyAmount()), createLeadResponse.getSchemeName(),
                        createLeadResponse.getLeadId()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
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
        startActivity(co.valmera.app.ui.common.loginV2.LoginLandingActivity.LoginLandingLauncher.newIntent(this));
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

    // Fees, payments and credits

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showToastById(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showMessage(@StringRes int resId) {
        showMessage(resId, false);
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    /**
     * A message the user closes with the one button.
     */
    public void showMessageDialog(String message, String button) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(button, null).show();
    }

    public boolean isLoading() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks for the permissions; the answer comes to onPermissionResult with the same code.
     */
    public void askPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(requestCode, granted);
        co.valmera.app.utils.PermissionEvent event = pendingPermissionEvents.remove(requestCode);
        if (event != null) {
            event.setGranted(granted);
            onPermissionResult(event);
            onUiEvent(event);
        }
    }

    /**
     * A screen that asks for permissions overrides this.
     */
    public void onPermissionResult(int requestCode, boolean granted) {
    }

    /**
     * A short message; without one, the generic error.
     */
    public void showMessage(String message) {
        showToast(message != null ? message : getString(R.string.some_error));
    }

    // Screens' ViewModels

    private ViewModelProvider.Factory viewModelFactory;

    /**
     * The component that injects this screen (the same as getActivityComponent()).
     */
    public ActivityComponent getAppComponent() {
        return getActivityComponent();
    }

    // Batch screens' names for the same helpers.

    public ActivityComponent getDaggerComponent() {
        return getActivityComponent();
    }

    // The start's screens.

    public ActivityComponent getComponent() {
        return getActivityComponent();
    }

    public void showMessageRes(@StringRes int resId) {
        showToastMessage(resId);
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private DataManager appDataManager() {
        return ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager();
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
        if (appDataManager().isLaunchBlocked()) {
            showToast(R.string.launch_blocked);
            finish();
            return true;
        }
        return false;
    }

    public void showToastRes(@StringRes int resId) {
        showToastMessage(resId);
    }

    // For the screens that use view models and the permission helpers

    public ViewModelProvider.Factory getFactory() {
        return getViewModelFactory();
    }

    public ActivityComponent component() {
        return getActivityComponent();
    }

    public String getUserPhone() {
        String phone = appDataManager().getUserPhone();
        return phone != null ? phone : "";
    }

    public void toast(String message) {
        showToast(message);
    }

    public void toastError(String message) {
        showError(message);
    }

    public void requestAppPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    public void requestPermission(int requestCode, String... permissions) {
        requestAppPermissions(requestCode, permissions);
    }

    /**
     * Whether the screen's list can scroll up, so that a pull does not mean refresh.
     */
    public boolean canScrollUp() {
        return false;
    }

    // The start's screens.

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

    // Chat window and the web view: permission events, downloads

    private final java.util.Map<Integer, co.valmera.app.utils.PermissionEvent> pendingPermissionEvents = new java.util.HashMap<>();

    /**
     * Asks for the event's permissions; the event comes back, with the answer, to
     * onPermissionResult(PermissionEvent) and onUiEvent.
     */
    public void requestPermission(co.valmera.app.utils.PermissionEvent event) {
        pendingPermissionEvents.put(event.getRequestCode(), event);
        askPermissions(event.getRequestCode(), event.getPermissions());
    }

    public void postEvent(co.valmera.app.utils.PermissionEvent event) {
        requestPermission(event);
    }

    public void askForPermissions(int requestCode, String[] permissions) {
        askPermissions(requestCode, permissions);
    }

    /**
     * A screen that asks with a PermissionEvent overrides this or onUiEvent.
     */
    public void onPermissionResult(co.valmera.app.utils.PermissionEvent event) {
    }

    public void onUiEvent(co.valmera.app.utils.PermissionEvent event) {
    }

    /**
     * A screen that downloads files overrides this to hear how a download (by its id) ended.
     */
    public void onDownloadStatus(Long downloadId, int status, String name, android.net.Uri fileUri) {
    }

    // The offline player's casting checks (offline area)

    private android.widget.TextView blockedView;

    /**
     * Casting is blocked when the organisation restricts it (the stored setting) and the screen's
     * video goes to a route other than the device's own.
     */
    public boolean isCastingBlocked() {
        if (appDataManager().getRestrictScreenCast() != co.valmera.app.utils.AppConstants.YesNoFlag.YES.getValue()) {
            return false;
        }
        android.media.MediaRouter router = (android.media.MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (router == null) {
            return false;
        }
        android.media.MediaRouter.RouteInfo route = router.getSelectedRoute(android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        return route != null && route != router.getDefaultRoute();
    }

    public void showCastingBlockedView() {
        showBlockedView(R.string.casting_blocked_message);
    }

    public void hideCastingBlockedView() {
        hideBlockedView();
    }

    public void showScreenCastRestrictedView() {
        showBlockedView(R.string.screen_cast_restricted_message);
    }

    public void hideScreenCastRestrictedView() {
        hideBlockedView();
    }

    /**
     * A screen that guards against recording apps checks the stored list of blocked packages here.
     */
    public void onBlockedPackagesFetched(java.util.ArrayList<String> blockedPackages) {
    }

    // A black cover over the whole screen with the reason, which takes every touch.
    private void showBlockedView(@StringRes int message) {
        if (blockedView == null) {
            blockedView = new android.widget.TextView(this);
            blockedView.setId(R.id.casting_blocked_view);
            blockedView.setBackgroundColor(android.graphics.Color.BLACK);
            blockedView.setTextColor(android.graphics.Color.WHITE);
            blockedView.setGravity(android.view.Gravity.CENTER);
            blockedView.setClickable(true);
            ((android.view.ViewGroup) findViewById(android.R.id.content)).addView(blockedView,
                    new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
        blockedView.setText(message);
        blockedView.setVisibility(View.VISIBLE);
    }

    private void hideBlockedView() {
        if (blockedView != null) {
            blockedView.setVisibility(View.GONE);
        }
    }

    // The home screens: a server's refusal, shown as an error

    public void onError(String message) {
        showError(message);
    }

    // Course store: the content screen reaches its component under this name

    public ActivityComponent swimlaneActivityComponent() {
        return getActivityComponent();
    }

    // Tutor batch screens

    /**
     * A message the user closes with OK; with finishOnClose the screen closes with it.
     */
    public void showMessageDialog(@StringRes int resId, boolean finishOnClose) {
        new AlertDialog.Builder(this).setMessage(resId).setCancelable(!finishOnClose)
                .setPositiveButton(R.string.ok, finishOnClose ? (dialog, which) -> finish() : null).show();
    }

    /**
     * A screen that adds something logs it here.
     */
    public void logAddEvent() {
    }

    // Coupons: a message from the resources, as a toast

    public void showErrorToast(@StringRes int resId) {
        showToast(resId);
    }

    public void showToastFromRes(@StringRes int resId) {
        showToast(resId);
    }

    // Live classes: a message given as text, long or short

    public void showMessage(String message, boolean isLong) {
        Toast.makeText(this, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    // The online player's blocks

    /**
     * Playback is blocked while the screen's video would go to a cast route the organisation
     * restricts (isCastingBlocked).
     */
    public boolean isPlaybackBlocked() {
        return isCastingBlocked();
    }

    public void showPlaybackBlocked() {
        showCastingBlockedView();
    }

    public void hidePlaybackBlocked() {
        hideCastingBlockedView();
    }

    /** A screen that holds back work while playback is blocked resumes it here. */
    public void onPlaybackUnblocked() {
    }

    public void showScreenCastBlocked() {
        showScreenCastRestrictedView();
    }

    // Store: answer sheets, dynamic screens

    public void askPermissions(co.valmera.app.utils.PermissionEvent event) {
        requestPermission(event);
    }

    /**
     * Whether the toolbar's home button goes back; a screen that handles it itself says no.
     */
    public boolean isHomeUpEnabled() {
        return true;
    }

    // The store web view

    /**
     * A screen that downloads files through the DownloadManager overrides this to hear how a
     * download (by its id) ended.
     */
    public void onDownloadStatusChanged(Long id, int status, String filePath, android.net.Uri uri) {
    }
}
