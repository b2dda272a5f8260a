/*
 * Shows each option's title in a row and, on a tap, hands that option's deeplink to the listener.
 * The list is shown as it was given; the adapter never changes it.
 */
package shared.app.core.ui.tutor.chats.v1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.R;
import co.valmera.app.data.model.chatV2.BottomSheetOption;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/**
 * The choices of the chats list's "+" sheet; a tap hands on the choice's link.
 */
public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.OptionViewHolder> {

    /**
     * Held by reference; a change to it made elsewhere needs a notify call before the rows show
     * it.
     */
    private final ArrayList<BottomSheetOption> options;
    private final OnOptionClickListener listener;

    public BottomSheetAdapter(ArrayList<BottomSheetOption> options, OnOptionClickListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, as RecyclerView adds the row itself.
        return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_sheet_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        BottomSheetOption option = options.get(position);
        holder.tvTitle.setText(option.getTitle());
        // The lambda keeps the option bound now, so a reused row passes the link of its latest
        // option.
        holder.itemView.setOnClickListener(v -> listener.onOptionClick(option.getDeeplink()));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;

        OptionViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_sheet_option_title);
        }
    }

    public interface OnOptionClickListener {
        void onOptionClick(DeeplinkModel deeplink);
    }
}
