package co.valmera.app.ui.common.appSharability.data;

/**
 * What the share dialog shares for a feature of the app.
 */
public class AppSharingData {
}
