/*
 * Binds a side-panel view that is already inflated; the class offers bind but no inflate. It
 * resolves the user and child images, the name, bio and premium-expiry texts, the rows for
 * sharing, switching child, premium and guest signup, a signup button and the options list.
 * HomeBinding builds it from the view with id ll_common_drawer, so these views are resolved when
 * the home layout is bound.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;

/**
 * The views of layout_drawer, the home screens' side panel.
 */
public final class DrawerBinding {
    private final LinearLayout root;
    public final ImageView ivUserImage;
    public final ImageView ivChildImage;
    public final TextView tvName;
    public final TextView tvBio;
    public final TextView tvPremiumExpiry;
    public final LinearLayout llShareApp;
    public final LinearLayout llShareGuest;
    public final LinearLayout llSwitchChild;
    public final LinearLayout llGetPremium;
    public final LinearLayout llPremiumActive;
    public final LinearLayout llGuestSignup;
    public final Button btnSignup;
    public final RecyclerView rvDrawerOptions;

    private DrawerBinding(LinearLayout root) {
        this.root = root;
        ivUserImage = root.findViewById(R.id.iv_user_image);
        ivChildImage = root.findViewById(R.id.iv_child_image);
        tvName = root.findViewById(R.id.tv_name);
        tvBio = root.findViewById(R.id.tv_bio);
        tvPremiumExpiry = root.findViewById(R.id.tv_premium_expiry);
        llShareApp = root.findViewById(R.id.ll_share_app);
        llShareGuest = root.findViewById(R.id.ll_share_guest);
        llSwitchChild = root.findViewById(R.id.ll_switch_child);
        llGetPremium = root.findViewById(R.id.ll_get_premium);
        llPremiumActive = root.findViewById(R.id.ll_premium_active);
        llGuestSignup = root.findViewById(R.id.ll_guest_signup);
        btnSignup = root.findViewById(R.id.btn_signup);
        rvDrawerOptions = root.findViewById(R.id.rv_drawer_options);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static DrawerBinding bind(View view) {
        // A view that is not a LinearLayout throws ClassCastException. A null view passes the cast
        // and then throws NullPointerException at the constructor's first findViewById.
        return new DrawerBinding((LinearLayout) view);
    }
}
