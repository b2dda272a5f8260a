/*
 * Shows fee transactions as tappable rows whose wording and due-date colour depend on two flags
 * fixed at construction. The list passed in is held itself, so clearTransactions, addTransactions
 * and getTransactions all act on the caller's object. A tap stores the row's current adapter
 * position and passes the transaction to ActionListener.showDetails. The mark is drawn only when
 * rows bind, and resetSelection just clears the stored position, so a rebind is needed before the
 * screen changes.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The fees not yet paid: for a tutor each row names the student, for a student or parent the fee.
 * A tapped row stays marked while its details show, until resetSelection.
 */
public class UnpaidUpcomingAdapter extends RecyclerView.Adapter<UnpaidUpcomingAdapter.ViewHolder> {

    public interface ActionListener {
        void showDetails(FeeTransaction feeTransaction);
    }

    private final LayoutInflater inflater;
    /**
     * Assigned, not copied, so the adapter and its caller share one list; a change the caller
     * makes directly needs its own notify call before the rows match.
     */
    private final ArrayList<FeeTransaction> transactions;
    private final ActionListener listener;
    private final boolean isUnpaid;
    /**
     * True puts the fee name on top and the plain installment_number text below; false puts the
     * student's name on top and installment_name_number below.
     */
    private final boolean isStudentParent;
    /**
     * NO_POSITION is -1, which never equals a bound position, so no row is marked until a tap.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public UnpaidUpcomingAdapter(Context context, ArrayList<FeeTransaction> transactions, ActionListener listener,
                                 boolean isUnpaid, boolean isStudentParent, FeePresenter<FeeView> presenter) {
        this.inflater = LayoutInflater.from(context);
        this.transactions = transactions;
        this.listener = listener;
        this.isUnpaid = isUnpaid;
        this.isStudentParent = isStudentParent;
    }

    public void clearTransactions() {
        transactions.clear();
        notifyDataSetChanged();
    }

    public void addTransactions(List<FeeTransaction> list) {
        // The old size is where the new rows begin: with 10 held and 5 added, positions 10 to 14
        // are announced, and rows already shown are not rebound.
        int start = transactions.size();
        transactions.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public ArrayList<FeeTransaction> getTransactions() {
        return transactions;
    }

    public void resetSelection() {
        selectedPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_unpaid_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeeTransaction transaction = transactions.get(position);
        Context context = holder.itemView.getContext();
        holder.name.setText(isStudentParent ? transaction.getTransactionName() : transaction.getStudent().getName());
        holder.instalment.setText(isStudentParent ? context.getString(R.string.installment_number, transaction.getInstalmentNumber())
                : context.getString(R.string.installment_name_number, transaction.getTransactionName(), transaction.getInstalmentNumber()));
        // DateUtils2.getAmountWithTax applies the transaction's tax to the discounted amount, and
        // the result is turned into a string before ShareHelper formats it.
        holder.amount.setText(ShareHelper.Companion.getInstance().formatAmount(String.valueOf(
                DateUtils2.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue()))));
        holder.dueDate.setText(context.getString(R.string.due_on_x, DateUtils3.Formatter.convertDateFormat(transaction.getDueDate(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.DEFAULT_DATE_FORMAT)));
        holder.dueDate.setTextColor(ContextCompat.getColor(context, isUnpaid ? R.color.colorAccent : R.color.text_secondary));
        // Set to true or false on every bind so a recycled holder never keeps the mark of the row
        // it showed before.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, because rows
            // inserted or removed since binding shift it.
            selectedPosition = holder.getAdapterPosition();
            listener.showDetails(transaction);
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView instalment;
        final TextView amount;
        final TextView dueDate;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_student_name);
            instalment = view.findViewById(R.id.tv_installment);
            amount = view.findViewById(R.id.tv_amount);
            dueDate = view.findViewById(R.id.tv_due_date);
        }
    }
}
