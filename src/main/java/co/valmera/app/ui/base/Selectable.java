package co.valmera.app.ui.base;

import android.os.Parcelable;

/**
 * An item a list lets the user tick.
 */
public interface Selectable extends Parcelable {

    String getItemId();

    String getItemName();

    boolean isSelected();

    void setIsSelected(boolean selected);

    default void setSelected(boolean selected) {
        setIsSelected(selected);
    }
}
