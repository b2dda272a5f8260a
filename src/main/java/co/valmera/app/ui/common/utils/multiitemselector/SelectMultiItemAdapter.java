/*
 * Supplies item names to the platform's multiple-choice row layout and defines the callback that
 * hears ticks. notify reports one item's state in a fixed order: first the combined
 * onItemStateChanged, then onItemSelected or onItemDeselected according to the item's current
 * flag.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.content.Context;
import android.widget.ArrayAdapter;

import co.valmera.app.ui.base.Selectable;

import java.util.List;

/**
 * The names of the items to tick, as SelectMultiItemFragment's list shows them; the host hears
 * each tick through a SelectionListener.
 */
public class SelectMultiItemAdapter extends ArrayAdapter<String> {

    public interface SelectionListener {
        void onItemSelected(Selectable item);

        void onItemDeselected(Selectable item);

        /**
         * Passes through to onItemChanged, which does nothing by default, so an implementer needs
         * only the two abstract methods.
         */
        default void onItemStateChanged(Selectable item, boolean selected) {
            onItemChanged(item, selected);
        }

        default void onItemChanged(Selectable item, boolean selected) {
        }
    }

    public SelectMultiItemAdapter(Context context, List<String> names) {
        super(context, android.R.layout.simple_list_item_multiple_choice, names);
    }

    static void notify(SelectionListener listener, Selectable item) {
        if (listener == null) return;
        listener.onItemStateChanged(item, item.isSelected());
        if (item.isSelected()) {
            listener.onItemSelected(item);
        } else {
            listener.onItemDeselected(item);
        }
    }
}
