/*
 * A dialog that shows the free-material layout on a transparent window and offers one button.
 * Tapping it dismisses the dialog, logs an analytics event and opens FreeResourcesActivity. View
 * fields and the click handler are bound in onCreateView and released in onDestroy through the
 * stored Unbinder.
 */
package co.valmera.app.ui.student.freematerial;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.valmera.app.R;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;

import co.valmera.app.utils.AppConstants;

public class AfterSignupFragment extends DialogFragment {

    public static final String TAG = AfterSignupFragment.class.getSimpleName();

    @BindView(R.id.rl_container)
    public RelativeLayout rl_container;
    public Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.layout_free_material, container);

        // The dialog window's default background is replaced with a transparent one, so only what
        // the inflated layout draws itself is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        unbinder = ButterKnife.bind(this, mView);
        return mView;
    }

    @Override
    public void onDestroy() {
        // The unbinder is still null if onCreateView never ran, for example when the dialog was
        // never shown.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @OnClick(R.id.b_contact_sales)
    public void onViewFreeResourcesClicked() {
        // dismiss() only commits the removal asynchronously, so getContext() and getActivity()
        // below still return the host activity.
        dismiss();
        AppConstants.logEvent(getContext(), "Free resources pop-up click");
        Intent intent = new Intent(getActivity(), FreeResourcesActivity.class);
        startActivity(intent);
    }


}
