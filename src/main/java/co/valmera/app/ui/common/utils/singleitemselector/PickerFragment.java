/*
 * Base for single-choice pickers. Subclasses feed items through showItems and decide in onDone
 * what Done does, typically by reading getSelectedItem. Items are held in the fragment's own list
 * so they can be given before the view exists, and onCreateView then draws them. The pick lives in
 * the selected field and is matched to rows by getItemId.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list to pick one item from, and Done.
 */
public abstract class PickerFragment extends Fragment {
    private final List<Selectable> items = new ArrayList<>();
    private RadioGroup group;
    private TextView empty;
    private Selectable selected;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_item, container, false);
        group = view.findViewById(R.id.rg_items);
        empty = view.findViewById(R.id.tv_empty);
        view.findViewById(R.id.btn_done).setOnClickListener(v -> onDone());
        showItems(items);
        return view;
    }

    protected void showItems(List<? extends Selectable> list) {
        // The copy is skipped when the method is handed its own list, because clearing that list
        // first would lose every item.
        if (list != items) {
            items.clear();
            items.addAll(list);
        }
        // Before onCreateView there are no views, so only the list is kept.
        if (group == null) {
            return;
        }
        group.removeAllViews();
        for (Selectable item : items) {
            RadioButton button = new RadioButton(getContext());
            button.setText(item.getItemName());
            button.setChecked(selected != null && selected.getItemId().equals(item.getItemId()));
            // Only a tap sets the field. A row shown checked through setSelectedItem already
            // matches the stored pick.
            button.setOnClickListener(v -> selected = item);
            group.addView(button);
        }
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public Selectable getSelectedItem() {
        return selected;
    }

    public void setSelectedItem(Selectable selected) {
        this.selected = selected;
        showItems(items);
    }

    protected abstract void onDone();
}
