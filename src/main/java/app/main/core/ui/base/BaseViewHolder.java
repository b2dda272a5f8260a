package app.main.core.ui.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that keeps the context it was made in.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final Context viewContext;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.viewContext = context;
    }
}
