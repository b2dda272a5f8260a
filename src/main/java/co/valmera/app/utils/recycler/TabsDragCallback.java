/*
 * Lets the rows of a batch's tabs be dragged into a new order through ItemTouchHelper. Each move
 * of a dragged row over another goes to BatchTabsAdapter.moveItem, and rows cannot be swiped.
 */
package co.valmera.app.utils.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsAdapter;

/**
 * Lets the rows of a batch's tabs be dragged up and down into a new order.
 */
public class TabsDragCallback extends ItemTouchHelper.Callback {

    private final BatchTabsAdapter adapter;

    public TabsDragCallback(BatchTabsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only up and down drags are allowed; the zero swipe flags mean a row cannot be swiped
        // away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                          @NonNull RecyclerView.ViewHolder to) {
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was made, so the drag carries on from the
        // row's new position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
