/*
 * Holds a list of homework items and shows each as a row labelled by its text, or by its name when
 * the text is empty. Until setExpanded(true), getItemCount limits the rows to COLLAPSED_COUNT, and
 * hasMore tells the caller whether a more or less toggle is worth showing. In editing mode each
 * row shows a remove control that deletes the item from the adapter's own list. getItems returns
 * that same list, so callers see removals and additions directly.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.homework.HomeworkDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Files and answers of a homework, one row each: the first few until expanded; a file opens on a
 * tap; in edit mode a row can be removed.
 */
public class HomeworkItemAdapter extends RecyclerView.Adapter<HomeworkItemAdapter.ViewHolder> {
    /**
     * The number of rows shown while collapsed; with 5 items, 2 rows show until the list is
     * expanded.
     */
    static final int COLLAPSED_COUNT = 2;

    private final List<HomeworkDetail.Item> items = new ArrayList<>();
    private boolean expanded;
    private boolean editing;

    /**
     * Copies the given items into the adapter's own list, so later removals and additions here
     * leave the caller's list unchanged.
     */
    public void setItems(List<HomeworkDetail.Item> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so it reflects every add and every remove tap.
     */
    public List<HomeworkDetail.Item> getItems() {
        return items;
    }

    public void add(HomeworkDetail.Item item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    /**
     * Whether some rows are hidden until expanded.
     */
    public boolean hasMore() {
        return items.size() > COLLAPSED_COUNT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeworkDetail.Item item = items.get(position);
        holder.text.setText(TextUtils.isEmpty(item.getText()) ? item.getName() : item.getText());
        // A row without a URL gets a null listener, which also clears a listener left on a
        // recycled holder by an earlier row.
        holder.itemView.setOnClickListener(TextUtils.isEmpty(item.getUrl()) ? null : v -> v.getContext().startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()))));
        holder.remove.setVisibility(editing ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(v -> {
            // The position is read when the tap happens rather than captured at bind time, because
            // earlier removals shift the rows; NO_POSITION means the row is already gone.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            items.remove(pos);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // While collapsed this is min(size, 2): 1 item shows 1 row, and 7 items show 2.
        return expanded ? items.size() : Math.min(items.size(), COLLAPSED_COUNT);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final View remove;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_item);
            remove = itemView.findViewById(R.id.iv_remove);
        }
    }
}
