package co.valmera.app.data.model.drawer;

/**
 * An option of the navigation drawer configured for the organisation.
 */
public class DrawerOptionsModel {
}
