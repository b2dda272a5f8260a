/*
 * Lists the intent's items as radio rows and ends as soon as one is tapped, returning that item as
 * the result. Rows sit in a plain LinearLayout and are matched to the current pick by display
 * name, so two items sharing a name both show checked.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Picks one of the items it is given (param_selectable_list, the current one in
 * param_selected_item) and hands it back under param_selected_item.
 */
public class SelectSingleItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_single_item);
        LinearLayout list = findViewById(R.id.ll_items);
        ArrayList<Parcelable> items = getIntent().getParcelableArrayListExtra("param_selectable_list");
        Parcelable selected = getIntent().getParcelableExtra("param_selected_item");
        if (items == null) {
            // A missing list is treated as empty. The screen shows no rows, and Back leaves
            // without a result.
            items = new ArrayList<>();
        }
        for (Parcelable item : items) {
            RadioButton row = (RadioButton) LayoutInflater.from(this).inflate(R.layout.item_single_select, list, false);
            row.setText(nameOf(item));
            row.setChecked(selected != null && nameOf(selected).equals(nameOf(item)));
            row.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra("param_selected_item", item));
                finish();
            });
            list.addView(row);
        }
    }

    private static String nameOf(Parcelable item) {
        // BatchBaseModel items show getName, and any other Parcelable uses its toString. The same
        // text drives the checked match above.
        return item instanceof BatchBaseModel ? ((BatchBaseModel) item).getName() : String.valueOf(item);
    }
}
