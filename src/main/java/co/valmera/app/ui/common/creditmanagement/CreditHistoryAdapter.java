/*
 * Turns pages of credit history entries into rows showing a signed coin amount, the action text
 * and a time formatted by the presenter. addHistory appends each page with a range insert, so
 * existing rows stay bound. clearHistory empties everything before a reload. The presenter passed
 * in is used here only for date formatting.
 */
package co.valmera.app.ui.common.creditmanagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.credit.CreditsHistory;

import co.valmera.app.ui.common.creditmanagement.CreditManagementPresenter;
import co.valmera.app.ui.common.creditmanagement.CreditManagementView;

import java.util.ArrayList;

public class CreditHistoryAdapter extends RecyclerView.Adapter<CreditHistoryAdapter.CreditHistoryViewHolder> {

    public CreditManagementPresenter<CreditManagementView> presenter;

    public class CreditHistoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_points)
        public TextView tv_points;

        @BindView(R.id.tv_action)
        public TextView tv_action;

        @BindView(R.id.tv_time)
        public TextView tv_time;

        public CreditHistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    public ArrayList<CreditsHistory> items;
    public LayoutInflater inflater;

    public CreditHistoryAdapter(ArrayList<CreditsHistory> items, Context context, CreditManagementPresenter<CreditManagementView> presenter) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void addHistory(ArrayList<CreditsHistory> creditHistoryArrayList) {
        // An empty page is skipped, so no zero-length insert is announced.
        if (creditHistoryArrayList.size() > 0) {
            this.items.addAll(creditHistoryArrayList);
            // The start index is the size before appending. Example: 10 rows plus a page of 5
            // gives 15, so rows 10 through 14 are reported as inserted.
            notifyItemRangeInserted(items.size() - creditHistoryArrayList.size(), creditHistoryArrayList.size());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearHistory() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CreditHistoryAdapter.CreditHistoryViewHolder holder, int position) {
        CreditsHistory creditsHistory = items.get(position);
        // A negative amount always shows as debited, whatever its type, using the absolute whole
        // value. Example: -25.7 becomes intValue -25, then 25.
        if (creditsHistory.getAmount() < 0) {
            int amount = Math.abs(creditsHistory.getAmount().intValue());
            holder.tv_points.setText(holder.tv_points.getContext().getString(R.string.coins_debited, amount));
        } else {
            // Only non-negative amounts reach the type check. Type must be non-null here, and any
            // type other than "credit" reads as deducted.
            if (creditsHistory.getType().equals("credit")) {
                holder.tv_points.setText(holder.tv_points.getContext().getString(R.string.coins_credited, creditsHistory.getAmount()));
            } else {
                holder.tv_points.setText(holder.tv_points.getContext().getString(R.string.coins_deducted, creditsHistory.getAmount()));
            }
        }
        holder.tv_action.setText(creditsHistory.getAction());
        // The presenter formats the raw created-at value before display.
        String createdAt = presenter.formatDate(creditsHistory.getCreatedAt());
        holder.tv_time.setText(createdAt);
    }

    @Override
    public CreditHistoryAdapter.CreditHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreditHistoryViewHolder(inflater.inflate(R.layout.row_credit_history, parent, false));
    }
}
