/*
 * Hosts a SelectMultiItemFragment over the list passed in by intent and turns its save button into
 * the activity result. onCreate builds the fragment with the Done label and without select-all. It
 * wires the save listener to returnResult, which gathers the ticked items and finishes.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;

/**
 * Lets the user tick items of the list passed in (param_selectable_list); Done hands the ticked
 * ones back (PARAM_ITEMS, and param_selected_items as the enquiry screen reads them).
 */
public class SelectMultiItemActivity extends BaseActivity {

    private SelectMultiItemFragment selectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item);
        ArrayList<Selectable> items = getIntent().getParcelableArrayListExtra("param_selectable_list");
        // With no list there is nothing to pick, so the activity ends without setting a result,
        // which the caller receives as cancelled.
        if (items == null) {
            finish();
            return;
        }
        selectFragment = SelectMultiItemFragment.newInstance(items, getString(R.string.done), false);
        selectFragment.setOnSaveListener(this::returnResult);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, selectFragment, SelectMultiItemFragment.TAG)
                .commit();
    }

    private void returnResult() {
        // One list, in the fragment's item order, goes under both keys, so readers of either key
        // get the same ticked items.
        ArrayList<Parcelable> selected = new ArrayList<>(selectFragment.getSelectedItems());
        setResult(RESULT_OK, new Intent()
                .putParcelableArrayListExtra("PARAM_ITEMS", selected)
                .putParcelableArrayListExtra("param_selected_items", selected));
        finish();
    }
}
