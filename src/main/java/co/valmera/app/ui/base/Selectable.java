package co.valmera.app.ui.base;

/**
 * An item a list lets the user tick.
 */
public interface Selectable {

    String getItemId();

    String getItemName();

    boolean isSelected();

    void setSelected(boolean selected);
}
