package co.valmera.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.di.component.ActivityComponent;

import butterknife.Unbinder;

/**
 * The base of the app's fragments. Its screen work goes to the host BaseActivity; setupViews runs
 * once the view exists.
 */
public abstract class BaseFragment extends Fragment implements ActivityView {

    private Unbinder unbinder;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    /**
     * Sets the views up once they exist; screens hook in here, through setUp or onViewCreated(View)
     * when they don't override this, or through setupUi.
     */
    protected void setupViews(View view) {
        setUp(view);
        onViewCreated(view);
        onViewReady(view);
    }

    public void setUp(View view) {
    }

    public void onViewCreated(View view) {
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public ActivityComponent getActivityComponent() {
        return getBaseActivity().getActivityComponent();
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    public Context getViewContext() {
        return getContext();
    }

    @Override
    public Context getApplicationContext() {
        return requireContext().getApplicationContext();
    }

    @Override
    public void showLoading() {
        getBaseActivity().showLoading();
    }

    @Override
    public void hideLoading() {
        if (getBaseActivity() != null) {
            getBaseActivity().hideLoading();
        }
    }

    @Override
    public void showErrorResource(@StringRes int resId) {
        getBaseActivity().showErrorResource(resId);
    }

    @Override
    public void showErrorMessageRes(@StringRes int resId) {
        getBaseActivity().showErrorMessageRes(resId);
    }

    @Override
    public void showConflictError(String message) {
        getBaseActivity().showConflictError(message);
    }

    @Override
    public void showServerError(String message) {
        getBaseActivity().showServerError(message);
    }

    @Override
    public void showError(String message) {
        getBaseActivity().showError(message);
    }

    @Override
    public void dismissErrorDialog() {
        getBaseActivity().dismissErrorDialog();
    }

    @Override
    public void showContent() {
        getBaseActivity().showContent();
    }

    @Override
    public void updateFeeSettingsView() {
        getBaseActivity().updateFeeSettingsView();
    }

    @Override
    public void showFeeSettings(FeeSettingsModel feeSettingsModel) {
        getBaseActivity().showFeeSettings(feeSettingsModel);
    }

    @Override
    public void showLead(CreateLeadResponse createLeadResponse) {
        getBaseActivity().showLead(createLeadResponse);
    }

    @Override
    public void retryFailed(Bundle bundle, String apiName) {
        getBaseActivity().retryFailed(bundle, apiName);
    }

    @Override
    public int getSelectedOrgIdFromView() {
        return getBaseActivity().getSelectedOrgIdFromView();
    }

    @Override
    public void navigateToLogin() {
        getBaseActivity().navigateToLogin();
    }

    @Override
    public void clearNavigationStack() {
        getBaseActivity().clearNavigationStack();
    }

    @Override
    public void onLogoutFinished() {
        getBaseActivity().onLogoutFinished();
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    // The start's screens.

    public ActivityComponent getComponent() {
        return getActivityComponent();
    }

    public ViewModelProvider.Factory getViewModelFactory() {
        return getBaseActivity().getViewModelFactory();
    }

    public void showToast(String message) {
        getBaseActivity().showToast(message);
    }


    // Fees, payments and credits

    private boolean needsRefresh;

    public ActivityComponent getFragmentComponent() {
        return getActivityComponent();
    }

    /**
     * Sets up the fragment's own view (see initViews); touching it outside a text field hides the
     * keyboard.
     */
    public void setupUi(ViewGroup view) {
        view.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
        initViews(view);
    }

    /**
     * A fragment that sets its views up through setupUi overrides this.
     */
    public void initViews(View view) {
    }

    public void showToast(@StringRes int resId) {
        getBaseActivity().showToast(resId);
    }

    public void showMessage(String message) {
        getBaseActivity().showMessage(message);
    }

    public void showMessage(@StringRes int resId) {
        getBaseActivity().showMessage(resId);
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    public void hideKeyboard() {
        getBaseActivity().hideKeyboard();
    }

    public String getOrganizationId() {
        return co.valmera.app.data.network.config.AppUrls.Instance.getOrgId();
    }

    public boolean isNetworkAvailable() {
        return getBaseActivity().isNetworkAvailable();
    }


    /**
     * Marks the fragment's data as stale, to load again when next shown.
     */
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    // Batch screens' names for the same helpers.

    public void setUnBinder(Unbinder unbinder) {
        setUnbinder(unbinder);
    }

    public void showKeyboard() {
        getBaseActivity().showKeyboard();
    }

    public void onProgressShown() {
    }

    public void onProgressHidden() {
    }

    private boolean dataLoaded;

    /**
     * A page that loads when it is first shown overrides this.
     */
    public void loadData() {
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public boolean isLoaded() {
        return dataLoaded;
    }

    public void setLoaded(boolean loaded) {
        dataLoaded = loaded;
    }

    /**
     * A page that tracks when it is shown overrides this.
     */
    public void onScreenVisible(boolean visible) {
    }

    public void showProgressDialog() {
        getBaseActivity().showLoading();
    }

    public void hideProgressDialog() {
        getBaseActivity().hideLoading();
    }

    /**
     * Whether the page loads its data itself when first shown (TO_PERFORM_API_WORK).
     */
    public boolean performApiWork;

    /**
     * The app has no font of its own, so a page's views keep the theme's.
     */
    public void applyTypeface(android.view.ViewGroup root) {
    }

    public androidx.fragment.app.FragmentActivity getParentActivity() {
        return requireActivity();
    }

    public boolean hasPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), permission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions; the answer comes to onPermissionResult with requestCode.
     */
    public void askPermissions(int requestCode, String... permissions) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(requestCode, granted);
        co.valmera.app.utils.PermissionEvent event = pendingPermissionEvents.remove(requestCode);
        if (event != null) {
            event.setGranted(granted);
            onPermissionEvent(event);
        }
    }

    public void onPermissionResult(int requestCode, boolean isGranted) {
    }

    public void displayMessage(String message, boolean isLong) {
        android.widget.Toast.makeText(requireContext(), message, isLong ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * The fragment's own view, set up as setupUi sets it (study material).
     */
    public void setRootView(ViewGroup view) {
        setupUi(view);
    }

    /**
     * Whether the page has loaded what it shows (see setDataLoaded).
     */
    public boolean hasLoadedData() {
        return dataLoaded;
    }

    // The home screens: a page their tabs show

    /**
     * The page's tab was shown: a page that has not loaded what it shows loads it (see loadData).
     */
    public void onReportsScreenShown() {
        if (!isDataLoaded()) {
            loadData();
        }
    }

    /**
     * Whether the page is reading its data again (a pull to refresh running).
     */
    public boolean isRefreshing() {
        return false;
    }

    // Tests

    public void showErrorMessage(@StringRes int resId) {
        showErrorMessageRes(resId);
    }

    // The store web view: permission events, the app

    /**
     * Sets the views up once they exist (the store web view's name for it).
     */
    public void onViewReady(View view) {
    }

    private final java.util.Map<Integer, co.valmera.app.utils.PermissionEvent> pendingPermissionEvents = new java.util.HashMap<>();

    /**
     * Asks for the event's permissions; the event comes back, with the answer, to onPermissionEvent.
     */
    public void requestPermissionEvent(co.valmera.app.utils.PermissionEvent event) {
        pendingPermissionEvents.put(event.getRequestCode(), event);
        requestPermissions(event.getPermissions(), event.getRequestCode());
    }

    public void onPermissionEvent(co.valmera.app.utils.PermissionEvent event) {
    }

    /**
     * Asks for the permissions under requestCode, as requestPermissionEvent does.
     */
    public void onPermissionsResult(int requestCode, String[] permissions) {
        requestPermissionEvent(new co.valmera.app.utils.PermissionEvent.CustomRequest(requestCode, permissions));
    }

    /**
     * A page that plays video releases its player here before it starts another.
     */
    public void releasePlayer() {
    }

    public void dismissDialog() {
        hideLoading();
    }

    public android.app.Application getApp() {
        return requireActivity().getApplication();
    }
}
