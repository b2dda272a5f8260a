/*
 * Shows a list of NameId options in single or multiple choice mode and returns the checked ones.
 * onCreate reads the options, the mode, an optional header text and the current selection from the
 * intent, then checks the matching rows. Done gathers the checked rows into a result. Both Done
 * and back build their result through result(), so either one carries the options and the
 * add-option type back to the caller.
 */
package co.valmera.app.ui.tutor.createbatch.selectitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Picks one option (or several with PARAM_MULTI_SELECTED) from param_selectable_list. Done gives
 * RESULT_OK with the picked item (param_selected_item: the item, or the list of them); back gives
 * RESULT_CANCELED. Both hand back the options and param_add_option_type, which the caller reads.
 */
public class SelectActivity extends BaseActivity {

    /**
     * Not null after onCreate, since a missing list becomes empty.
     */
    private ArrayList<NameId> options;
    private boolean multiSelect;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_option);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        options = getIntent().getParcelableArrayListExtra("param_selectable_list");
        if (options == null) {
            options = new ArrayList<>();
        }
        multiSelect = getIntent().getBooleanExtra("PARAM_MULTI_SELECTED", false);
        TextView topText = findViewById(R.id.tv_top_text);
        String top = getIntent().getStringExtra("PARAM_TOP_TEXT");
        topText.setText(top);
        topText.setVisibility(top == null ? View.GONE : View.VISIBLE);

        listView = findViewById(R.id.list_options);
        // The choice mode and the row layout both follow multiSelect, so the checked state matches
        // the marks shown.
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, multiSelect ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, options));
        ArrayList<NameId> selected = new ArrayList<>();
        // The preselection extra is a list in multi mode and a single item otherwise, the same
        // shape onDoneClicked writes back.
        if (multiSelect) {
            ArrayList<NameId> list = getIntent().getParcelableArrayListExtra("param_selected_item");
            if (list != null) selected.addAll(list);
        } else if (getIntent().getParcelableExtra("param_selected_item") != null) {
            selected.add(getIntent().getParcelableExtra("param_selected_item"));
        }
        for (int i = 0; i < options.size(); i++) {
            // Rows are matched with contains, so a preselected item counts only if NameId's equals
            // finds it among the options; any other is ignored.
            listView.setItemChecked(i, selected.contains(options.get(i)));
        }
        // With no options, the empty message shows and Done can never succeed.
        findViewById(R.id.tv_no_options).setVisibility(options.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // option_1 is the Done action from menu_single_option.
        if (item.getItemId() == R.id.option_1) {
            onDoneClicked();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent result() {
        return new Intent()
                .putParcelableArrayListExtra("param_selectable_list", options)
                .putExtra("param_add_option_type", (Serializable) getIntent().getSerializableExtra("param_add_option_type"));
    }

    private void onDoneClicked() {
        ArrayList<NameId> picked = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            if (listView.isItemChecked(i)) picked.add(options.get(i));
        }
        // With nothing checked, Done shows a toast and stays open without setting a result.
        if (picked.isEmpty()) {
            showToastMessage(R.string.select_an_option);
            return;
        }
        Intent data = result();
        if (multiSelect) {
            // Picked items keep the order of the options list, not the order they were tapped in.
            data.putParcelableArrayListExtra("param_selected_item", picked);
        } else {
            // Single choice mode allows at most one checked row, so the first one is the pick.
            data.putExtra("param_selected_item", picked.get(0));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Cancelling still sends the options back, so a caller must check the result code to tell
        // the two results apart.
        setResult(RESULT_CANCELED, result());
        super.onBackPressed();
    }
}
