package co.valmera.app.databinding;

import android.view.LayoutInflater;

import androidx.drawerlayout.widget.DrawerLayout;

import co.valmera.app.R;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The views of parent_home: the home layout's, with its toolbar in an app bar.
 */
public final class ParentHomeBinding extends HomeBinding {
    public final AppBarLayout appBar;

    private ParentHomeBinding(DrawerLayout root) {
        super(root);
        appBar = root.findViewById(R.id.app_bar);
    }

    public static ParentHomeBinding inflate(LayoutInflater inflater) {
        return new ParentHomeBinding((DrawerLayout) inflater.inflate(R.layout.parent_home, null, false));
    }
}
