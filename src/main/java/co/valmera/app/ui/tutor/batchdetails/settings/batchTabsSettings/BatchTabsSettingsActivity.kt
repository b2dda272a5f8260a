/*
 * Lets a tutor reorder and toggle the tabs of a batch, then save the result. onCreate reads the
 * batch code, injects the presenter and asks it for the current settings. The presenter answers
 * through onSettingsLoaded, which fills a draggable list. The Save menu item builds a JSON payload
 * from that list and hands it to the presenter, which answers through onTabsSaved. The loaded
 * settings stay as the baseline that the payload is compared against.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.data.analytics.EventTracker
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsAdapter
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsPresenter
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsView
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.recycler.TabsDragCallback
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_batch_tabs_settings.*
import javax.inject.Inject

class BatchTabsSettingsActivity : BaseActivity(), BatchTabsView {

    @Inject
    lateinit var presenter: BatchTabsPresenter<BatchTabsView>

    /**
     * Working copy of the loaded tabs that is handed to the adapter; addAll fills this separate
     * list, so batchTabsSettings.data.tabs stays as the baseline.
     */
    private val tabs = ArrayList<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel>()
    lateinit var batchTabsSettings: BatchTabsOrderSettings
    lateinit var batchCode: String
    lateinit var adapter : BatchTabsAdapter
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Only the exact value "ONLINE" counts as online; any other value from the intent is logged as
     * offline when saving.
     */
    private var batchType = "ONLINE"

    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_BATCH_TYPE = "PARAM_BATCH_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_tabs_settings)

        // Without a batch code the screen closes at once, before injection, so nothing else in
        // this class runs and the lateinit fields stay unset.
        if(intent.hasExtra(PARAM_BATCH_CODE)){
            batchCode = intent.getStringExtra(PARAM_BATCH_CODE)!!

            if(intent.hasExtra(PARAM_BATCH_TYPE)){
                batchType = intent.getStringExtra(PARAM_BATCH_TYPE)!!
            }

            injectDependencies()
            setupToolbar()

            // The result comes back through onSettingsLoaded, which is where the list gets built.
            presenter.fetchBatchTabs(batchCode)
        }else{
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // Reuses the shared single-option menu and retitles its one item as Save.
        menu.findItem(R.id.option_1).title = getString(R.string.save)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }else if(item.itemId == R.id.option_1){
            if(batchType == "ONLINE"){
                AppConstants.logEvent(this, "Edit tabs save - online")
            }else{
                AppConstants.logEvent(this, "Edit tabs save - offline")
            }
            saveTabs()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun injectDependencies(){
        daggerComponent.inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        val toolbar: androidx.appcompat.widget.Toolbar = findViewById(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.batch_tab_settings)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Must run only after batchTabsSettings is set. The drag callback and ItemTouchHelper are
     * bound to the same adapter, so drag gestures act on the adapter that buildUpdatePayload later
     * reads.
     */
    private fun setupTabsList(){
        tabs.addAll(batchTabsSettings.data.tabs)
        adapter = BatchTabsAdapter(this, tabs)
        adapter.setBatchType(batchType)
        rv_tabs_order.setHasFixedSize(true)
        rv_tabs_order.adapter = adapter
        rv_tabs_order.layoutManager = LinearLayoutManager(this)

        val callback = TabsDragCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper!!.attachToRecyclerView(rv_tabs_order)
    }


    /**
     * Walks the adapter's current items in display order and compares each with the loaded tab at
     * the same index. It therefore needs onSettingsLoaded to have run and the adapter to hold no
     * more items than were loaded. Returns null when no tab passes the test, and saveTabs then
     * sends nothing.
     */
    private fun buildUpdatePayload(): JsonObject? {
        val jsonObject = JsonObject()
        val jsonArray = JsonArray()

        // The order value is 1-based and counts every row, skipped or not, so it always equals the
        // row's position: with three rows where only the second is skipped, the payload holds
        // orders 1 and 3.
        var idx = 1
        for((i, tab) in adapter.getItems().withIndex()){
            // Includes a tab when its position moved or its active flag equals the loaded one
            if (tab.tabId != batchTabsSettings.data.tabs[i].tabId ||
                tab.isActive == batchTabsSettings.data.tabs[i].isActive){

                val obj = JsonObject().apply {
                    addProperty("id", tab.id)
                    addProperty("order", idx)
                    addProperty("isActive", tab.isActive)
                }
                jsonArray.add(obj)
            }
            idx++
        }
        if(jsonArray.size() > 0){
            jsonObject.add("tabsColl", jsonArray)
            return jsonObject
        }
        return null
    }

    private fun saveTabs(){
        val tabsOrder = buildUpdatePayload()
        // A null payload skips the request entirely, so no toast is shown and the screen stays
        // open.
        tabsOrder?.let {
            presenter.updateTabsOrder(tabsOrder, batchCode)
        }
    }

    override fun onSettingsLoaded(batchTabsSettings: BatchTabsOrderSettings) {
        this.batchTabsSettings = batchTabsSettings
        setupTabsList()
    }

    /**
     * Records the save event, confirms with a toast and then closes the screen.
     */
    override fun onTabsSaved() {
        trackAction("Batch reorder tabs save", batchCode)
        Toast.makeText(this, getString(R.string.saved_successfully), Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Any exception from building or sending the event is caught and passed to ErrorLogger, so a
     * tracking failure never stops onTabsSaved from showing the toast and finishing.
     */
    private fun trackAction(action: String, batchCode: String) {
        try {
            val properties =
                HashMap<String, Any>()
            properties["ACTION"] = action
            properties["batchCode"] = batchCode
            EventTracker.track(properties, this)
            Log.d("SETTINGS_ACTION", "action: $action")
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }
}
