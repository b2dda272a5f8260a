/*
 * Lets the user tick any number of tags from a list handed in by the caller, and returns both the
 * full list and the ticked subset as the activity result. onCreate reads the list and copies the
 * items already marked selected into selectedItems. It then injects the presenter and hosts a
 * SelectMultiItemFragment that shows the list. Once the fragment reports its data ready, a
 * selection listener keeps selectedItems in step with taps, while the toolbar's toggle calls the
 * fragment's select-all or unselect-all. The back key, the close icon and the fragment's apply
 * action all end in returnResult, and names typed into the create dialog go to
 * presenter.createTag.
 */
package co.valmera.app.ui.common.freeresources.selecttags;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.app.ui.common.utils.listeners.EditDialogListener;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemAdapter;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;

import java.util.ArrayList;

import javax.inject.Inject;

public class SelectTagsActivity extends BaseActivity implements SelectTagsView {

    /**
     * Created in setupFragment. The menu handlers call it, so they rely on onCreate having taken
     * its success path.
     */
    public SelectMultiItemFragment selectFragment;
    /**
     * selectableItems is the list from the intent and goes back under "PARAM_ITEMS". selectedItems
     * starts with the preselected items and goes back under "param_selected_items".
     */
    public ArrayList<Selectable> selectableItems, selectedItems;
    /**
     * Tracks the toggle's title: computed when the menu is built and flipped on every tap of
     * option_1.
     */
    public boolean allSelected;
    /**
     * Built once in showCreateCategoryDialog and shown again on each tap of option_add_new.
     */
    public EditAnnouncementDialog createCategoryDialog;
    /**
     * Read from the intent with a default of false. It decides which menu resource is inflated.
     */
    public boolean showAddOption;

    @Inject
    public SelectTagsPresenter<SelectTagsView> presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item);

        // Without the list there is nothing to show, so the activity toasts an error and closes
        // instead of building the screen.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_selectable_list") != null) {
            selectableItems = getIntent().getParcelableArrayListExtra("param_selectable_list");
            selectedItems = new ArrayList<>();
            // Must follow the creation of selectedItems, which it appends to.
            collectPreselected();
            showAddOption = getIntent().getBooleanExtra("PARAM_SHOW_ADD_OPTION", false);
            // Binds views, injects and attaches the presenter before the fragment and the create
            // dialog are set up.
            initInjection();
            setupFragment();
        } else {
            showToast(getString(R.string.error_in_selection));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(showAddOption) {
            getMenuInflater().inflate(R.menu.menu_select_all_with_add, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_single_option, menu);
        }
        // Both menu resources are expected to hold option_1, the select/unselect toggle. For
        // example, if three items are passed and one is unticked, areAllSelected gives false and
        // the title reads "select all".
        MenuItem item = menu.findItem(R.id.option_1);
        allSelected = areAllSelected();
        if (allSelected) {
            item.setTitle(R.string.unselect_all);
        } else {
            item.setTitle(R.string.select_all);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is the close cross set in setupToolbar. It still returns RESULT_OK with
        // the current picks rather than cancelling.
        if (item.getItemId() == android.R.id.home) {
            returnResult();
            return true;
        } else if(item.getItemId() == R.id.option_add_new) {
            createCategoryDialog.show(getSupportFragmentManager(), EditAnnouncementDialog.TAG);
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            if (allSelected) {
                selectFragment.unselectAll();
                item.setTitle(R.string.select_all);
            } else {
                selectFragment.selectAll();
                item.setTitle(R.string.unselect_all);
            }
            // Flipped after the fragment call, so the next tap does the opposite action.
            allSelected = !allSelected;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true for an empty list, because the loop never runs, so an empty list starts with
     * the "unselect all" title.
     */
    public final boolean areAllSelected() {
        for (Selectable selectable : selectableItems) {
            if (!selectable.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * ButterKnife binding comes first, then Dagger injection, and only then can the presenter be
     * attached to this view.
     */
    public final void initInjection() {
        setUnBinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    public final void showCreateCategoryDialog() {
        // Both listener buttons clear the text before dismissing, so reopening the dialog shows an
        // empty field. Submit passes the typed text to presenter.createTag as it stands.
        createCategoryDialog = EditAnnouncementDialog.newInstance(getString(R.string.create_new), getString(R.string.cancel), getString(R.string.add), getString(R.string.enter_category_name), false, null);
        createCategoryDialog.setListener(new EditDialogListener() {
            @Override
            public void onCancel(String s) {
                createCategoryDialog.setText("");
                createCategoryDialog.dismiss();
            }
            @Override
            public void onSubmit(String s) {
                presenter.createTag(s);
                createCategoryDialog.setText("");
                createCategoryDialog.dismiss();
            }
        });
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The close cross, together with setDisplayHomeAsUpEnabled, is what makes
        // onOptionsItemSelected receive android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupFragment() {
        setupToolbar();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        selectFragment = SelectMultiItemFragment.newInstance(selectableItems, getString(R.string.apply), true);
        // The selection listener is attached only when the fragment reports ready. Until then
        // selectedItems holds just the preselected items.
        selectFragment.setOnDataReadyListener(this::attachSelectionListener);
        // The fragment's save action ends the activity through the same path as back and close.
        selectFragment.setOnSaveListener(this::returnResult);
        fragmentTransaction.replace(R.id.frame_layout, selectFragment, SelectMultiItemFragment.TAG);
        fragmentTransaction.commit();
        // The create dialog is built only after the fragment is committed, so the add option works
        // once setup has run.
        showCreateCategoryDialog();
    }

    // Keeps selectedItems in sync with the checks made in the list
    private void attachSelectionListener() {
        selectFragment.setSelectionListener(new SelectMultiItemAdapter.SelectionListener() {
            @Override
            public void onItemSelected(Selectable item) {
                // The contains check stops a repeated select callback from adding the same item
                // twice. It relies on Selectable's equals.
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            }

            @Override
            public void onItemDeselected(Selectable item) {
                // Removal also goes by equals, so a deselect for an item that was never recorded
                // does nothing.
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                }
            }

            @Override
            public void onItemStateChanged(Selectable item, boolean selected) {

            }
        });
    }

    /**
     * Keeps the order of the incoming list, so selectedItems starts as the ticked items in list
     * order.
     */
    public final void collectPreselected() {
        for (Selectable selectable : selectableItems) {
            if (selectable.isSelected()) {
                selectedItems.add(selectable);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never cancels: it always returns RESULT_OK with both lists.
        returnResult();
    }

    public final void returnResult() {
        Intent returnIntent = new Intent();
        // Both lists go back, so the caller gets the full list, including any items added through
        // addTag, as well as the chosen subset.
        returnIntent.putParcelableArrayListExtra("param_selected_items", selectedItems).putParcelableArrayListExtra("PARAM_ITEMS", selectableItems);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void trackTagAdd() {
        // The analytics manager is initialised with this context before the event is logged.
        AnalyticsManager.getInstance().init(this);
        AppConstants.logEvent("Tutor co.valmera.app.data.model.bundlerecommendation.Tag Add");
    }

    @Override
    public void addTag(NameId tag) {
        // The new tag is handed to the fragment's list; how it is shown and whether it is ticked
        // is up to the fragment.
        selectFragment.addItem(tag);
        int tagsSize = selectableItems.size();

    }

}
