package co.valmera.app.databinding;

import android.view.LayoutInflater;

import androidx.drawerlayout.widget.DrawerLayout;

import co.valmera.app.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The views of parent_home: the home layout's; the parent home reads its action button (fab) also
 * as appBar.
 */
public final class ParentHomeBinding extends HomeBinding {
    public final FloatingActionButton appBar;

    private ParentHomeBinding(DrawerLayout root) {
        super(root);
        appBar = fab;
    }

    public static ParentHomeBinding inflate(LayoutInflater inflater) {
        return new ParentHomeBinding((DrawerLayout) inflater.inflate(R.layout.parent_home, null, false));
    }
}
