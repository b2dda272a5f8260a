/*
 * Binds each refused contact's name, error and mobile to a row, and writes whatever the user types
 * in the mobile field straight back into that contact's model. Each holder installs one
 * TextWatcher when it is created. It also keeps the contact it currently shows, which
 * onBindViewHolder replaces as rows are recycled. The list is held by reference, so edits land in
 * the list the caller passed in.
 */
package co.valmera.app.ui.tutor.batchdetails.students.errors;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.student.ContactErrorModel;

import java.util.ArrayList;

/**
 * The refused contacts, each with its name, why it was refused and its mobile, which the user may
 * correct in place.
 */
public class ContactErrorAdapter extends RecyclerView.Adapter<ContactErrorAdapter.ErrorViewHolder> {

    private final ArrayList<ContactErrorModel> errors;

    public ContactErrorAdapter(ArrayList<ContactErrorModel> errors) {
        this.errors = errors;
    }

    @NonNull
    @Override
    public ErrorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_error, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ErrorViewHolder holder, int position) {
        // The contact must be swapped in before the setText calls below. setText fires the
        // watcher, and with the old contact still set, the new row's mobile would be written into
        // the previous row's model.
        holder.contact = errors.get(position);
        holder.name.setText(holder.contact.getName());
        holder.error.setText(holder.contact.getError());
        holder.mobile.setText(holder.contact.getMobile());
    }

    @Override
    public int getItemCount() {
        return errors.size();
    }

    static class ErrorViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView error;
        final EditText mobile;
        /**
         * Null until the first bind, which is why the watcher checks it before writing.
         */
        ContactErrorModel contact;

        ErrorViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_contact_name);
            error = view.findViewById(R.id.tv_contact_error);
            mobile = view.findViewById(R.id.et_contact_mobile);
            mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (contact != null) {
                        contact.setMobile(s.toString());
                    }
                }
            });
        }
    }
}
