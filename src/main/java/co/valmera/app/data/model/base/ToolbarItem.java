package co.valmera.app.data.model.base;

/**
 * An item of the organisation's toolbar configuration ("toolbarConfig").
 */
public class ToolbarItem {
}
