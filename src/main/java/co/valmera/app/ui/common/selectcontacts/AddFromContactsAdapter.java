/*
 * Shows device contacts in a RecyclerView with a checkbox per row, supports single or multiple
 * selection, and filters rows by a text query. contacts is the list currently displayed. On the
 * first filter run, filteredContacts is pointed at it, and after that it is the source every query
 * is matched against, while publishResults swaps contacts for the matches. Selections are recorded
 * in two places: the ContactModel check flag, and selectedContactsMap keyed by mobile number. The
 * owning fragment reads the map when the user confirms. The inner view holder handles row clicks
 * and reads and writes the adapter's state directly.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.contact.ContactModel;

import co.valmera.app.utils.CommonUtils;
import co.valmera.app.utils.ImageLoader;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddFromContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public Context context;
    // Full contact list that every query is filtered from
    public ArrayList<ContactModel> filteredContacts;
    public ArrayList<ContactModel> contacts;
    /**
     * Keyed by the mobile string, so two contacts with identical mobile strings share one entry.
     */
    public HashMap<String, ContactModel> selectedContactsMap = new HashMap<>();
    public boolean isSingleSelect;
    /**
     * Used only in single-select mode, and compared by reference in onBindViewHolder.
     */
    public ContactModel selectedContact;

    public AddFromContactsAdapter(Context context, ArrayList<ContactModel> contacts, boolean isSingleSelect) {
        this.context = context;
        this.contacts = contacts;
        this.isSingleSelect = isSingleSelect;
    }

    @Override
    public Filter getFilter() {
        // As with Android's Filter, performFiltering runs on a worker thread and publishResults
        // runs on the main thread. A new Filter object is built on every call.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults oReturn = new FilterResults();

                ArrayList<ContactModel> filtered = new ArrayList<>();

                // Captures the unfiltered list the first time a query runs. Later queries search
                // this list rather than the already narrowed contacts, so widening a query brings
                // rows back.
                if (filteredContacts == null) {
                    filteredContacts = contacts;
                }

                // A null constraint leaves values null, and publishResults then keeps the current
                // list.
                if (constraint != null) {
                    if (filteredContacts != null && filteredContacts.size() > 0) {

                        for (ContactModel contact : filteredContacts) {

                            // A contact is kept if CommonUtils.containsQuery accepts the query
                            // text for either its name or its mobile.
                            boolean isQueryAvailableInName = CommonUtils.containsQuery(contact.getName(), String.valueOf(constraint));
                            boolean isQueryAvailableInContact = CommonUtils.containsQuery(contact.getMobile(), String.valueOf(constraint));

                            if (isQueryAvailableInName || isQueryAvailableInContact) {
                                filtered.add(contact);
                            }
                        }
                    }
                    // Set even when the source is empty, so an empty source produces an empty
                    // result list.
                    oReturn.values = filtered;
                }
                return oReturn;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // Replacing contacts with the result list leaves filteredContacts holding the
                    // full source for the next query.
                    contacts = (ArrayList<ContactModel>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // position indexes the displayed, possibly filtered, list.
        ContactModel contact = contacts.get(position);

        ((AddFromContactsViewHolder) holder).tv_contact_name.setText(contact.getName());
        ((AddFromContactsViewHolder) holder).tv_contact_number.setText(contact.getMobile());
        // Passes null as the image source together with the contact name.
        ImageLoader.loadImage(((AddFromContactsViewHolder) holder).iv_contact_image, null, contact.getName());

        // In single-select mode, a row is checked only when its model is the very same object as
        // selectedContact. The model's check flag is ignored in this mode.
        if (isSingleSelect) {
            if (selectedContact != null && selectedContact == contact) {
                ((AddFromContactsViewHolder) holder).cb_contact_select.setChecked(true);
            } else {
                ((AddFromContactsViewHolder) holder).cb_contact_select.setChecked(false);
            }
        } else {
            // Every row's checkbox is set explicitly, because recycled holders would otherwise
            // keep another contact's state.
            if (contact.isCheck()) {
                ((AddFromContactsViewHolder) holder).cb_contact_select.setChecked(true);
            } else {
                ((AddFromContactsViewHolder) holder).cb_contact_select.setChecked(false);
            }
        }

        // Only the last row shows the footer. With 5 rows, for example, that is position 4.
        if (position == contacts.size() - 1) {
            ((AddFromContactsViewHolder) holder).common_layout_footer.setVisibility(View.VISIBLE);
        } else {
            ((AddFromContactsViewHolder) holder).common_layout_footer.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_from_contacts, viewGroup, false);
        return new AddFromContactsViewHolder(view);
    }


    /**
     * Returns the adapter's own map, so callers see any later selection changes.
     */
    public HashMap<String, ContactModel> getSelectedContacts() {
        return selectedContactsMap;
    }

    /**
     * Refills the existing list objects instead of replacing them. Once a filter has run, it also
     * refreshes the filter source.
     */
    public void updateContacts(ArrayList<ContactModel> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);

        if (filteredContacts != null) {
            this.filteredContacts.clear();
            this.filteredContacts.addAll(contacts);
        }
        notifyDataSetChanged();
    }

    public class AddFromContactsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_contact_image)
        public CircularImageView iv_contact_image;

        @BindView(R.id.tv_contact_name)
        public TextView tv_contact_name;

        @BindView(R.id.tv_contact_number)
        public TextView tv_contact_number;

        @BindView(R.id.cb_contact_select)
        public CheckBox cb_contact_select;

        @BindView(R.id.common_layout_footer)
        public View common_layout_footer;

        @BindView(R.id.layout_add_from_contacts)
        public LinearLayout layout_add_from_contacts;


        public AddFromContactsViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @OnClick({R.id.cb_contact_select, R.id.layout_add_from_contacts})
        public void onClick() {

            // Clicks that arrive after the row was removed, or during a layout pass, have no
            // adapter position and are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            // Uses the displayed list, so under a filter the position refers to the filtered rows.
            ContactModel contact = contacts.get(getAdapterPosition());

            if (isSingleSelect) {

                // Single-select replaces the previous choice. The map is emptied and then holds
                // only this contact, and the full refresh redraws the other rows as unchecked.
                selectedContact = contact;
                cb_contact_select.setChecked(true);

                selectedContactsMap.clear();
                contact.setCheck(true);
                selectedContactsMap.put(contact.getMobile(), contact);

                notifyDataSetChanged();
          } else {

                // In multi-select mode, the model's check flag decides whether this tap selects or
                // deselects.
                if (contact.isCheck()) {
                    selectedContactsMap.remove(contact.getMobile());
                    contact.setCheck(false);
                    cb_contact_select.setChecked(false);

                    // Another checked contact with the same mobile keeps that number selected.
                    for (ContactModel other : filteredContacts != null ? filteredContacts : contacts) {
                        // Searches the full source list when a filter has run, so a checked
                        // contact hidden by the current query can still reclaim the number.
                        if (other.isCheck() && TextUtils.equals(other.getMobile(), contact.getMobile())) {
                            selectedContactsMap.put(other.getMobile(), other);
                            break;
                        }
                    }

                } else {

                    // The first contact checked for a given mobile keeps the map entry. A later
                    // contact with the same number only sets its own flag.
                    if (!selectedContactsMap.containsKey(contact.getMobile())) {
                        selectedContactsMap.put(contact.getMobile(), contact);
                    }

                    contact.setCheck(true);
                    cb_contact_select.setChecked(true);
                }
            }
        }
    }
}
