package co.valmera.app.data.model.common.deeplink;

/**
 * Where a link inside the app leads.
 */
public class DeeplinkModel {
}
