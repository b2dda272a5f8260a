/*
 * Binds grow_scenes, which holds a toolbar, a RecyclerView and a done button. inflate only
 * inflates without a parent and passes the tree to bind, which casts the root to LinearLayout and
 * looks up each view once.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;

/**
 * The view binding of grow_scenes.xml (what Android's Gradle build would make from it).
 */
public final class GrowScenesBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final Button btnDone;

    private GrowScenesBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recyclerView);
        // Ids in this layout are camelCase (recyclerView, btnDone) and must match exactly as
        // written here.
        btnDone = root.findViewById(R.id.btnDone);
    }

    public static GrowScenesBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.grow_scenes, null, false));
    }

    public static GrowScenesBinding bind(View view) {
        return new GrowScenesBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
