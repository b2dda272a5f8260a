/*
 * Inflates activity_edit_delete_address and exposes its toolbar, the address list, the add-address
 * row with its button, and the proceed button. Each is looked up once when the binding is built.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;

/**
 * The view binding of layout activity_edit_delete_address.
 */
public final class ActivityEditDeleteAddressBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final LinearLayout addAddressLayout;
    public final Button addAddressButton;
    public final Button proceedButton;

    private ActivityEditDeleteAddressBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        // Ids in this layout are camelCase (recyclerView, addAddressLayout). If an id is renamed
        // in the XML, the lookup here must change with it, or the field quietly becomes null.
        recyclerView = root.findViewById(R.id.recyclerView);
        addAddressLayout = root.findViewById(R.id.addAddressLayout);
        addAddressButton = root.findViewById(R.id.addAddressButton);
        proceedButton = root.findViewById(R.id.proceedButton);
    }

    public static ActivityEditDeleteAddressBinding inflate(LayoutInflater inflater) {
        return new ActivityEditDeleteAddressBinding((LinearLayout) inflater.inflate(R.layout.activity_edit_delete_address, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
