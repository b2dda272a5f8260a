/*
 * Lets the user pick several sub-categories of one category and returns them with that category's
 * id and row position. onCreate requires PARAM_CAT_ID, asks the presenter for the sub-categories
 * and reads the selectable list, selected list, title and select type from the intent;
 * onCategoriesLoaded turns the loaded categories into NameId items, marks the preselected ones and
 * shows SelectMultiItemFragment. The fragment's selection listener edits selectedList, and its
 * Done button calls submitSelection, which returns the result when at least one item is chosen.
 * With select type 1, the menu offers "add new", which sends the new name to the presenter, and
 * onItemsAdded selects the created item.
 */
package co.valmera.app.ui.common.videostore.editCourse.subcategorySelection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemAdapter
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog
import co.valmera.app.ui.common.utils.listeners.EditDialogListener
import impl.app.core.ui.common.videostore.editcourse.subcategory.MultiItemSelectPresenter
import impl.app.core.ui.common.videostore.editcourse.subcategory.MultiItemSelectView
import javax.inject.Inject

class MultiItemSelectActivity : BaseActivity(), MultiItemSelectView {

    @Inject
    lateinit var presenter: MultiItemSelectPresenter<MultiItemSelectView>

    private var itemFragment: SelectMultiItemFragment? = null
    private var subCategoryDialog: EditAnnouncementDialog? = null

    private var selectableList = ArrayList<NameId>()
    /**
     * Items chosen so far; it is seeded from the intent and returned as param_selected_items.
     */
    private var selectedList: ArrayList<NameId>? = ArrayList()

    private var title: String = ""
    private var categoryId: Int = -1
    private var position: Int = -1
    private var selectType: Int = -1



    companion object IntentFactory {
        /**
         * The first list becomes param_selected_items and the second param_selectable_list; the
         * category id and position are echoed back by returnResult.
         */
        fun createIntent(context: Context, selectedList: ArrayList<NameId>, list: ArrayList<NameId>, selectType: Int, categoryId: Int, position: Int, title: String): Intent {
            return Intent(context, MultiItemSelectActivity::class.java).putParcelableArrayListExtra("param_selectable_list", list)
                    .putParcelableArrayListExtra("param_selected_items", selectedList)
                    .putExtra("PARAM_TYPE", selectType)
                    .putExtra("PARAM_CAT_ID", categoryId)
                    .putExtra("PARAM_POS", position)
                    .putExtra("PARAM_TITLE", title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_item)
        attachPresenter()


        categoryId = intent.getIntExtra("PARAM_CAT_ID", -1)

        // Without a category id, the screen shows an error and finishes without a result.
        if (categoryId != -1) {

            // The request is sent before the extras are read; onCategoriesLoaded appends the
            // loaded items to selectableList.
            presenter.loadSubCategories(categoryId)

            if (intent != null && intent.getParcelableArrayListExtra<NameId>("param_selectable_list") != null) {
                position = intent.getIntExtra("PARAM_POS", -1)
                selectableList = intent.getParcelableArrayListExtra<NameId>("param_selectable_list")!!
                selectedList = intent.getParcelableArrayListExtra<NameId>("param_selected_items")
                title = intent.getStringExtra("PARAM_TITLE")?:"Select"
                selectType = intent.getIntExtra("PARAM_TYPE", -1)

                // Select type 1 prepares the add-sub-category dialog that the menu option opens.
                if(selectType == 1) {
                    showAddSubCategoryDialog()
                }

                setupToolbar()
            } else {
                showErrorMessage(getString(R.string.error_in_selection))
                finish()
            }
        } else {
            showErrorMessage(R.string.error_in_selection)
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // Select type 1 renames the single menu option to "add new".
        if(selectType == 1) {
            menu.findItem(R.id.option_1).title = getString(R.string.add_new)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                finish()
                return true
            }

            R.id.option_1 -> {
                if(selectType == 1) {
                    subCategoryDialog?.show(supportFragmentManager, "TAG_ADD_SUBC")
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The category id and position are returned so the caller can update the right row.
     */
    private fun returnResult(data: ArrayList<NameId>) {
        val intent = Intent().putParcelableArrayListExtra("param_selected_items", data)
                .putExtra("PARAM_CAT_ID", categoryId)
                .putExtra("PARAM_POS", position)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun attachPresenter(){
        activityComponent?.inject(this)
        presenter.attachView(this)
    }

    private fun showAddSubCategoryDialog() {
        subCategoryDialog = EditAnnouncementDialog.newInstance(getString(R.string.create_new), getString(R.string.cancel),
                getString(R.string.add), getString(R.string.enter_sub_category_name), false, null)
        subCategoryDialog?.let {
            it.setEditDialogListener(object : EditDialogListener {
                override fun onCancel(text: String) {
                    subCategoryDialog?.setText("")
                    subCategoryDialog?.dismiss()
                }

                // The name goes to the presenter; onItemsAdded receives the created item.
                override fun onSave(text: String) {
                    if (this@MultiItemSelectActivity::presenter.isInitialized) {
                        presenter.addSubCategory(categoryId, text)
                    }
                    subCategoryDialog?.setText("")
                    subCategoryDialog?.dismiss()
                }
            })
        }
    }

    private fun setupToolbar() {
        (findViewById<View>(co.valmera.kconcept.R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<View>(co.valmera.kconcept.R.id.toolbar) as Toolbar)
        supportActionBar?.title = title

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    private fun showSelectionFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // Shows the current selectableList and hands the Done press to submitSelection.
        itemFragment = SelectMultiItemFragment.newInstance(selectableList, true, getString(R.string.done), true)
        itemFragment?.setOnViewCreatedListener {
            itemFragment?.setSelectionListener(object : SelectMultiItemAdapter.SelectionListener{
                override fun onItemChanged(item: Selectable, isSelected: Boolean) {

                }

                // A new NameId copy is stored only when selectedList does not already contain the
                // item.
                override fun onItemSelected(item: Selectable) {
                    if (selectedList?.contains(item) != true) {
                        selectedList?.add(NameId().apply {
                            name = item.itemName
                            itemId = item.itemId
                            setIsSelected(true)
                        })
                    }
                }

                override fun onItemDeselected(item: Selectable) {
                    if (selectedList?.contains(item) == true) {
                        selectedList?.remove(item)
                    }
                    invalidateOptionsMenu()
                }
            })
        }
        itemFragment?.setOnDoneListener{
            submitSelection()
        }

        itemFragment?.let {
            transaction.replace(R.id.frame_layout, it, SelectMultiItemFragment.TAG)
            transaction.commit()
        }
    }

    /**
     * Returns only when at least one item is selected; otherwise a message asks for a selection.
     */
    private fun submitSelection() {
        selectedList?.let {
            if(it.size > 0) {
                returnResult(it)
            } else
                showMessage(getString(R.string.please_select_sub_category))
        }
    }

    /**
     * Each loaded category becomes a NameId item, marked selected when its id matches a
     * preselected item.
     */
    override fun onCategoriesLoaded(itemsList: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        itemsList?.let {
            it.forEach {
                val item = NameId()
                item.itemId = it.getItemId()
                item.name = it.name

                selectedList?.forEach {
                    if(item.getId() == it.getId()) {
                        item.setIsSelected(true)
                    }
                }

                selectableList.add(item)
            }
        }

        showSelectionFragment()
    }

    override fun onCategoryError(errorMessage: String) {
        onBackPressed()
    }

    /**
     * Only the first returned item is used: the fragment selects it when its name is non-empty,
     * and it is added to selectedList if not already there.
     */
    override fun onItemsAdded(list: ArrayList<NameId>) {
        if(list.size > 0) {
            if(list[0].name.isNotEmpty()) {
                itemFragment?.selectItem(list[0])
            }

            if(selectedList?.contains(list[0]) != true) {
                selectedList?.add(NameId().apply {
                    name = list[0].itemName
                    itemId = list[0].itemId
                    setIsSelected(true)
                })
            }
        }
    }

    /**
     * Back finishes without setting a result, so the caller's RESULT_OK check skips it.
     */
    override fun onBackPressed() {
        finish()
    }
}
