package co.valmera.app.ui.base;

/**
 * An item a picker lists: its id and the name it shows.
 */
public interface Selectable {

    String getItemId();

    String getItemName();
}
