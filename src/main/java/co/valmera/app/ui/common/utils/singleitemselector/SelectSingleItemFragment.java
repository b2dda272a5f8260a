/*
 * A PickerFragment whose Done only runs the done listener, which then reads getSelectedItem.
 * newInstance keeps the items in PickerFragment's list for immediate display and also in the
 * arguments, from which onCreate reloads them after recreation.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.os.Bundle;

import co.valmera.app.data.model.base.NameId;

import java.util.ArrayList;

/**
 * Picks one of the items given; Done hands over to the done listener, which reads the pick.
 */
public class SelectSingleItemFragment extends PickerFragment {
    public static final String TAG = "SelectSingleItemFragment";
    private Runnable doneListener;

    public static SelectSingleItemFragment newInstance(ArrayList<NameId> items, boolean multiSelect, boolean showDone) {
        SelectSingleItemFragment fragment = new SelectSingleItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("items", items);
        fragment.setArguments(args);
        fragment.showItems(items);
        return fragment;
    }

    public void setDoneListener(Runnable doneListener) {
        this.doneListener = doneListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This runs only on recreation. A fresh fragment already holds its items from newInstance,
        // while a recreated one has lost that field and reloads it from the arguments. The pick
        // and the done listener are not restored.
        if (savedInstanceState != null && args != null) {
            ArrayList<NameId> items = args.getParcelableArrayList("items");
            if (items != null) {
                showItems(items);
            }
        }
    }

    @Override
    protected void onDone() {
        if (doneListener != null) {
            doneListener.run();
        }
    }
}
