/*
 * Inflates or wraps the marketing collateral layout, a LinearLayout holding a toolbar; inflate
 * just passes the new view to bind, so both paths agree.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;

/**
 * The view binding of marketing_collateral.xml (what Android's Gradle build would make from it).
 */
public final class MarketingCollateralBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;

    private MarketingCollateralBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
    }

    public static MarketingCollateralBinding inflate(LayoutInflater inflater) {
        // A null parent leaves the view detached, so the caller must add getRoot() to a parent or
        // set it as content.
        return bind(inflater.inflate(R.layout.marketing_collateral, null, false));
    }

    public static MarketingCollateralBinding bind(View view) {
        return new MarketingCollateralBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
