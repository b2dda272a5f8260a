/*
 * Backs a checkable list of batches for filtering fees. The selection is a set of batch ids kept
 * apart from the shown rows, so rows hidden while collapsed can still be selected through
 * selectAll or setSelectedIds. Every change, whether from a check box or a bulk method, tells the
 * SelectionListener whether all batches are selected and how many are; bulk changes also redraw
 * the rows.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The tutor's batches to filter fees by, each with a check box; collapsed it shows the first five.
 */
public class BatchFilterAdapter extends RecyclerView.Adapter<BatchFilterAdapter.ViewHolder> {
    /**
     * Collapsed, 8 batches show as 5 rows and 3 batches as 3; expanded, every batch shows.
     */
    private static final int COLLAPSED_COUNT = 5;

    public interface SelectionListener {
        void onSelectionChanged(boolean isAllSelected);

        void onCountChanged(int count);
    }

    private final List<BatchList> batches = new ArrayList<>();
    /**
     * Holds ids, not positions, so a row's checked state is looked up by batch id whenever it is
     * rebound.
     */
    private final HashSet<Integer> selectedIds = new HashSet<>();
    private boolean expanded;
    private SelectionListener selectionListener;

    public void setBatches(List<BatchList> list) {
        batches.clear();
        batches.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void selectAll() {
        for (BatchList batch : batches) {
            selectedIds.add(batch.getBatchId());
        }
        selectionChanged();
    }

    public void deselectAll() {
        clearSelection();
    }

    public void clearSelection() {
        selectedIds.clear();
        selectionChanged();
    }

    public void setSelectedIds(HashSet<Integer> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
        selectionChanged();
    }

    public HashSet<Integer> getSelectedIds() {
        // A copy, so changing the returned set leaves the adapter's selection alone.
        return new HashSet<>(selectedIds);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
        notifyDataSetChanged();
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        if (selectionListener != null) {
            // All-selected needs at least one batch: with none loaded and none selected this
            // reports false.
            selectionListener.onSelectionChanged(!batches.isEmpty() && selectedIds.size() == batches.size());
            selectionListener.onCountChanged(selectedIds.size());
        }
    }

    @Override
    public int getItemCount() {
        return expanded ? batches.size() : Math.min(COLLAPSED_COUNT, batches.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item layout's root must be a CheckBox; any other root fails this cast.
        return new ViewHolder((CheckBox) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BatchList batch = batches.get(position);
        // The old listener is removed before setChecked; otherwise a recycled row's listener for
        // its previous batch would fire and add or remove that batch's id.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(batch.getName());
        holder.checkBox.setChecked(selectedIds.contains(batch.getBatchId()));
        // A tap updates selectedIds and the listener without notifyDataSetChanged, since the box
        // already shows its new state.
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedIds.add(batch.getBatchId());
            } else {
                selectedIds.remove(batch.getBatchId());
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedIds.size() == batches.size());
                selectionListener.onCountChanged(selectedIds.size());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
