/*
 * Shows a tickable list of Selectable items whose selected flags are the only record of what is
 * ticked. The items list is shared state: newInstance stores the caller's list, and taps and the
 * select helpers write the flags. refresh rebuilds the adapter and check marks from those flags.
 * Views exist only from onCreateView, so methods that touch the list check listView first, while
 * refresh needs it.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items to tick, with one button; the host hears the button through the save listener
 * and reads the ticked items.
 */
public class SelectMultiItemFragment extends Fragment {
    public static final String TAG = "SelectMultiItemFragment";

    private ArrayList<Selectable> items = new ArrayList<>();
    private SelectMultiItemAdapter.SelectionListener selectionListener;
    private Runnable onSaveListener;
    private Runnable onDataReadyListener;
    private ListView listView;

    @SuppressWarnings("unchecked")
    public static SelectMultiItemFragment newInstance(ArrayList<? extends Selectable> items, String buttonText, boolean selectAll) {
        SelectMultiItemFragment fragment = new SelectMultiItemFragment();
        // The caller's own list: items added here are in it too.
        fragment.items = (ArrayList<Selectable>) items;
        Bundle args = new Bundle();
        args.putString("button_text", buttonText);
        args.putBoolean("select_all", selectAll);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSaveListener(Runnable onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    /**
     * Runs once the list exists, or at once when it already does.
     */
    public void setOnDataReadyListener(Runnable onDataReadyListener) {
        this.onDataReadyListener = onDataReadyListener;
        // Before onCreateView the listener waits, and onCreateView runs it after the first
        // refresh. Once a view exists it runs here at once, and again on any later onCreateView.
        if (listView != null) {
            onDataReadyListener.run();
        }
    }

    public void setItems(List<? extends Selectable> newItems) {
        // The copy comes first because newItems may be the items list itself, and clearing before
        // copying would empty both.
        List<Selectable> copy = new ArrayList<>(newItems);
        items.clear();
        items.addAll(copy);
        // With select_all, every new item is ticked whatever flag it carried. The list view is not
        // refreshed here, so call refresh once a view exists.
        if (requireArguments().getBoolean("select_all")) {
            for (Selectable item : items) item.setSelected(true);
        }
    }

    public void refresh() {
        ArrayList<String> names = new ArrayList<>();
        for (Selectable item : items) names.add(item.getItemName());
        // A new adapter is built, then check marks are set by position. This relies on names and
        // items sharing index order.
        listView.setAdapter(new SelectMultiItemAdapter(requireContext(), names));
        for (int i = 0; i < items.size(); i++) listView.setItemChecked(i, items.get(i).isSelected());
    }

    public ArrayList<Selectable> getSelectedItems() {
        ArrayList<Selectable> selected = new ArrayList<>();
        for (Selectable item : items) {
            if (item.isSelected()) selected.add(item);
        }
        return selected;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_multi_item, container, false);
        listView = view.findViewById(R.id.list_items);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // The ListView toggles the check before this listener runs, so its checked state is
            // the new value. For example, tapping unticked row 2 marks items[2] selected, and
            // notify reports onItemSelected.
            items.get(position).setSelected(listView.isItemChecked(position));
            SelectMultiItemAdapter.notify(selectionListener, items.get(position));
        });
        Button save = view.findViewById(R.id.b_save);
        save.setText(requireArguments().getString("button_text"));
        save.setOnClickListener(v -> {
            if (onSaveListener != null) onSaveListener.run();
        });
        refresh();
        if (onDataReadyListener != null) onDataReadyListener.run();
        return view;
    }

    // Tag selection: ticking all or none, an item added, and each tick heard

    public void setSelectionListener(SelectMultiItemAdapter.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void selectAll() {
        setAll(true);
    }

    public void unselectAll() {
        setAll(false);
    }

    private void setAll(boolean selected) {
        for (Selectable item : items) {
            item.setSelected(selected);
            // Each item is reported, even one whose flag did not change.
            SelectMultiItemAdapter.notify(selectionListener, item);
        }
        if (listView != null) refresh();
    }

    public void addItem(Selectable item) {
        items.add(item);
        if (listView != null) refresh();
    }

    // Sub-categories

    /**
     * The list always lets several items be ticked, so multiSelect asks nothing more.
     */
    public static SelectMultiItemFragment newInstance(ArrayList<? extends Selectable> items, boolean multiSelect,
                                                      String buttonText, boolean selectAll) {
        return newInstance(items, buttonText, selectAll);
    }

    public void setOnViewCreatedListener(Runnable listener) {
        setOnDataReadyListener(listener);
    }

    public void setOnDoneListener(Runnable listener) {
        setOnSaveListener(listener);
    }

    /**
     * Ticks the item (by id), adding it when the list does not have it yet.
     */
    public void selectItem(Selectable item) {
        for (Selectable existing : items) {
            // Ids are compared with equals, so another object with the same id ticks the existing
            // entry and is not added.
            if (existing.getItemId().equals(item.getItemId())) {
                existing.setSelected(true);
                if (listView != null) refresh();
                return;
            }
        }
        // Ticked before addItem so the refresh inside addItem shows it checked.
        item.setSelected(true);
        addItem(item);
    }
}
