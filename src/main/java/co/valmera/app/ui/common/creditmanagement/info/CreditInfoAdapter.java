/*
 * Shows credit items in a RecyclerView, one row per item with its reason text and credit amount.
 * It keeps the list it was given and later replaces its contents through replaceItems, which
 * redraws every row. Each row's view holder binds its two text views when it is created.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.credit.CreditInfo;

import java.util.ArrayList;

public class CreditInfoAdapter extends RecyclerView.Adapter<CreditInfoAdapter.CreditInfoViewHolder> {

    /**
     * The backing list; replaceItems changes it in place rather than swapping in a new one.
     */
    public ArrayList<CreditInfo.CreditInfoItem> items;
    public LayoutInflater inflater;

    public CreditInfoAdapter(ArrayList<CreditInfo.CreditInfoItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CreditInfoViewHolder holder, int position) {
        holder.tv_reason.setText(items.get(position).getText());
        // The amount goes through String.valueOf so that setText gets text, not an int that would
        // be read as a string resource id.
        holder.tv_num_credits.setText(String.valueOf(items.get(position).getAmount()));
    }

    @Override
    public CreditInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout parameters, while the RecyclerView attaches the row
        // itself.
        return new CreditInfoViewHolder(inflater.inflate(R.layout.row_credit_info, parent, false));
    }

    public void replaceItems(ArrayList<CreditInfo.CreditInfoItem> items) {
        // Clears and refills the same list, then notifyDataSetChanged rebinds every row; a null
        // argument throws in addAll after the old items have already been cleared.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class CreditInfoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_reason)
        public TextView tv_reason;

        @BindView(R.id.tv_num_credits)
        public TextView tv_num_credits;


        public CreditInfoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }
}
