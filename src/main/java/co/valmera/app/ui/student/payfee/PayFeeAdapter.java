/*
 * RecyclerView adapter that shows one row per fee instalment, with its name and number, the
 * tutor's name and the taxed amount. It holds the activity's own ArrayList rather than a copy, so
 * removeItem shrinks the list the activity later totals. Tapping a row's remove icon reports the
 * row's current position to the OnRemoveListener. That listener decides whether to call removeItem
 * and recompute totals.
 */
package co.valmera.app.ui.student.payfee;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;

import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ShareHelper;

import java.util.ArrayList;

public class PayFeeAdapter extends RecyclerView.Adapter<PayFeeAdapter.ViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<FeeTransaction> transactions;
    public OnRemoveListener listener;

    public PayFeeAdapter(ArrayList<FeeTransaction> transactions, Context context, OnRemoveListener listener) {
        this.transactions = transactions;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.item_student_transaction, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        FeeTransaction transaction = transactions.get(position);

        holder.tv_installment_name.setText(holder.itemView.getContext().getString(R.string.label_x_installment_x, transaction.getTransactionName(), transaction.getInstalmentNumber()));

        // The amount shown uses the same taxed-amount computation that the activity sums into its
        // total, so the rows add up to the pay button's figure.
        holder.tv_fee_amount.setText(ShareHelper.Companion.getInstance().formatAmount(String.valueOf(DateUtils2.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue()))));

        // The text is reset when there is no tutor or the name is empty, because a recycled holder
        // would otherwise keep the previous row's tutor name.
        if (transaction.getTutor() != null && !TextUtils.isEmpty(transaction.getTutor().getName())) {
            holder.tv_tutor_name.setText(transaction.getTutor().getName());
        } else {
            holder.tv_tutor_name.setText("");
        }

        // The listener is replaced on every bind. It passes the holder so that the position is
        // read at tap time, not at bind time.
        holder.iv_remove_installment.setOnClickListener(view -> onRemoveClicked(holder, view));

    }

    private void onRemoveClicked(ViewHolder holder, View view) {
        // After earlier removals, the position captured at bind time can be stale;
        // getAdapterPosition gives the row's current index. During a pending layout pass it is
        // NO_POSITION and the tap is ignored.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onInstallmentRemoved(position);
    }


    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_installment_name)
        public TextView tv_installment_name;
        @BindView(R.id.iv_remove_installment)
        public ImageView iv_remove_installment;
        @BindView(R.id.tv_tutor_name)
        public TextView tv_tutor_name;
        @BindView(R.id.tv_fee_amount)
        public TextView tv_fee_amount;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * This removes the item from the shared list, so the activity sees the change in updateTotals.
     * notifyItemRemoved animates only that row instead of redrawing the whole list.
     */
    public void removeItem(int index) {
        transactions.remove(index);
        notifyItemRemoved(index);
    }

    public interface OnRemoveListener {
        void onInstallmentRemoved(int index);
    }
}
