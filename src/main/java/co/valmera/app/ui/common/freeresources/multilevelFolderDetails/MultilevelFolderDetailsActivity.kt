/*
 * start packs the folder's name, id, batch, co-owner settings, free flag, source and tags into the
 * intent. onCreate titles the toolbar with the name and puts a StudyMaterialFragment for that
 * folder id into the frame. The fragment reports back through the listener methods, and
 * onViewReady starts its load only if it has not loaded yet.
 */
package co.valmera.app.ui.common.freeresources.multilevelFolderDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment

/**
 * One study-material folder opened from a listing: its folders and files, in the same fragment
 * as the level above, one level down.
 */
class MultilevelFolderDetailsActivity : BaseActivity(), StudyMaterialFragment.OnFragmentInteractionListener {

    private var fragment: StudyMaterialFragment? = null

    companion object {
        @JvmStatic
        fun start(
            activity: Activity, name: String?, id: Int, batch: BatchBaseModel?, coownerSettings: BatchCoownerSettings?,
            isFree: Boolean, source: String, tags: ArrayList<NameId>
        ) {
            activity.startActivity(Intent(activity, MultilevelFolderDetailsActivity::class.java)
                .putExtra("PARAM_NAME", name)
                .putExtra("PARAM_ID", id)
                .putExtra("param_batch_details", batch)
                .putExtra("param_coowner_settings", coownerSettings)
                .putExtra("PARAM_IS_FREE_RESOURCE", isFree)
                .putExtra("PARAM_SOURCE", source)
                .putParcelableArrayListExtra("PARAM_TAGS", tags))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multilevel_folder_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = intent.getStringExtra("PARAM_NAME")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After the activity is made again, the fragment manager has already put back the
        // fragment, so it is reused rather than added a second time.
        fragment = supportFragmentManager.findFragmentById(R.id.frame_layout) as? StudyMaterialFragment
        if (fragment == null) {
            // A missing free flag counts as true, and a missing id as 0.
            val created = StudyMaterialFragment.newBatchInstance(
                intent.getParcelableExtra("param_batch_details"),
                intent.getParcelableExtra("param_coowner_settings"),
                intent.getBooleanExtra("PARAM_IS_FREE_RESOURCE", true),
                intent.getIntExtra("PARAM_ID", 0)
            )
            fragment = created
            supportFragmentManager.beginTransaction().replace(R.id.frame_layout, created).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow closes this level and returns to the screen that started it.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Filter changes from the fragment need no action here.
     */
    override fun onFilterChanged(selected: Boolean) {}

    /**
     * Content may always be added at this level.
     */
    override fun canAddContent(): Boolean = true

    override fun onViewReady() {
        // The isDataLoaded check keeps a fragment that already holds its data from fetching it
        // again.
        fragment?.let { if (!it.isDataLoaded) it.loadData() }
    }
}
