package co.valmera.app.ui.common.appSharability.data;

import java.io.Serializable;

/**
 * What the share dialog shares for a feature of the app.
 */
public class AppSharingData implements Serializable {
}
