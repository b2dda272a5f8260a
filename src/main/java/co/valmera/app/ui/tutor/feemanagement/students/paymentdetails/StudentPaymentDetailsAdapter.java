/*
 * Draws one row per transaction from a list the caller passes in, which updateTransactions refills
 * in place. Each row shows the fee name with its instalment number, the amount with tax, the
 * reformatted due date and a paid or unpaid status. Tapping the row or its more-options icon goes
 * to the TransactionListener set by setListener.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per instalment of the student: its fee and number, amount with tax, due date and
 * whether it is paid.
 */
public class StudentPaymentDetailsAdapter extends RecyclerView.Adapter<StudentPaymentDetailsAdapter.ViewHolder> {

    /**
     * Separate callbacks for a tap on the whole row and a tap on its more-options icon.
     */
    public interface TransactionListener {
        void onTransactionClicked(FeeTransaction feeTransaction);

        void onMoreOptionsClicked(FeeTransaction feeTransaction);
    }

    private final LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy.
     */
    private final ArrayList<FeeTransaction> transactions;
    /**
     * Read when a row is tapped, so it must be set before the first tap but may be set after
     * binding.
     */
    private TransactionListener listener;

    public StudentPaymentDetailsAdapter(Context context, ArrayList<FeeTransaction> transactions,
                                        PaymentDetailsPresenter<PaymentDetailsView> presenter) {
        this.inflater = LayoutInflater.from(context);
        this.transactions = transactions;
    }

    public void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears before adding, so the argument must be a different list from the one held; passing
     * the held list itself would leave it empty.
     */
    public void updateTransactions(List<FeeTransaction> list) {
        transactions.clear();
        transactions.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_student_payment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeeTransaction transaction = transactions.get(position);
        Context context = holder.itemView.getContext();
        holder.name.setText(context.getString(R.string.installment_name_number, transaction.getTransactionName(), transaction.getInstalmentNumber()));
        holder.amount.setText(ShareHelper.Companion.getInstance().formatAmount(String.valueOf(
                DateUtils2.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue()))));
        // The server's date is parsed with the ISO-style pattern and shown in DEFAULT_DATE_FORMAT.
        holder.dueDate.setText(DateUtils3.Formatter.convertDateFormat(transaction.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                DateUtils3.DEFAULT_DATE_FORMAT));
        // Only the YES flag value counts as paid; any other value shows unpaid.
        holder.status.setText(transaction.getIsPaid() == AppConstants.YesNoFlag.YES.getValue() ? R.string.paid_caps : R.string.unpaid);
        holder.itemView.setOnClickListener(v -> listener.onTransactionClicked(transaction));
        holder.moreOptions.setOnClickListener(v -> listener.onMoreOptionsClicked(transaction));
    }

    /**
     * Holds the row's five views, found once when the row is created so binding does not search
     * the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView amount;
        final TextView dueDate;
        final TextView status;
        final View moreOptions;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_transaction_name);
            amount = view.findViewById(R.id.tv_amount);
            dueDate = view.findViewById(R.id.tv_due_date);
            status = view.findViewById(R.id.tv_status);
            moreOptions = view.findViewById(R.id.iv_more_options);
        }
    }
}
