/*
 * Shows a batch's tabs as rows, each with a name and a switch, and edits the caller's list in
 * place. Toggling a switch sets that tab's active flag, and moveItem swaps two entries and
 * animates the move. The caller reads the same list back through getItems, with its current order
 * and switch states.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A batch's tabs, each with its name and an on/off switch; rows move with moveItem.
 */
public class BatchTabsAdapter extends RecyclerView.Adapter<BatchTabsAdapter.TabViewHolder> {

    private final Context context;
    private final ArrayList<BatchTabsModel> items;
    private String batchType;

    public BatchTabsAdapter(Context context, ArrayList<BatchTabsModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setBatchType(String batchType) {
        this.batchType = batchType;
    }

    public ArrayList<BatchTabsModel> getItems() {
        return items;
    }

    /**
     * Swaps the tabs at the two positions in the shared list and tells the view the row moved, so
     * getItems shows the new order at once.
     */
    public void moveItem(int from, int to) {
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(context).inflate(R.layout.item_batch_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        BatchTabsModel tab = items.get(position);
        holder.name.setText(tab.getName());
        // The old listener is removed before setChecked; otherwise a recycled row would write the
        // new state into the tab it showed before.
        holder.active.setOnCheckedChangeListener(null);
        holder.active.setChecked(tab.isActive());
        // The switch writes straight into the model, so getItems carries every toggle without a
        // separate save step.
        holder.active.setOnCheckedChangeListener((button, checked) -> tab.setActive(checked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final Switch active;

        TabViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_tab_name);
            active = view.findViewById(R.id.switch_tab_active);
        }
    }
}
