/*
 * Inflates student_home, whose root must be a DrawerLayout, hands that root to HomeBinding, then
 * binds the nested sticky card.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;

import androidx.drawerlayout.widget.DrawerLayout;

import co.valmera.app.R;

/**
 * The views of student_home: the home layout's, with the sticky course card.
 */
public final class StudentHomeBinding extends HomeBinding {
    public final StickyCardBinding stickyCardLayout;

    private StudentHomeBinding(DrawerLayout root) {
        super(root);
        // A missing sticky_card_layout id passes null through, and StickyCardBinding's first
        // lookup throws NullPointerException.
        stickyCardLayout = StickyCardBinding.bind(root.findViewById(R.id.sticky_card_layout));
    }

    public static StudentHomeBinding inflate(LayoutInflater inflater) {
        return new StudentHomeBinding((DrawerLayout) inflater.inflate(R.layout.student_home, null, false));
    }
}
