/*
 * Builds its screen in code: a scrolling column with one switch per ResellPermissionModel,
 * followed by a save button. The list comes from saved state first, then from the intent. Each
 * switch writes its status (1 on, 0 off) straight into the model object it shows, so the same list
 * is both saved across recreation and returned as the result. Leaving by back or by the up arrow
 * sets no result.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.SwitchCompat
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BaseActivity

/**
 * What resellers of a course may change, one switch each; saving hands the permissions back
 * (PARAM_PERMISSIONS_LIST) to the course editor, which sends them with the course.
 */
class CourseResellPermissionsActivity : BaseActivity() {

    /**
     * Shared by the switches, onSaveInstanceState and the save button; toggles mutate these
     * objects in place.
     */
    private var permissions = ArrayList<ResellPermissionModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is read before the intent so that toggles made before a rotation are not
        // lost.
        permissions = savedInstanceState?.getParcelableArrayList<ResellPermissionModel>(PARAM_PERMISSIONS_LIST)
            ?: intent.getParcelableArrayListExtra(PARAM_PERMISSIONS_LIST) ?: ArrayList()
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        permissions.forEach { permission ->
            column.addView(SwitchCompat(this).apply {
                // Falls back to the key when the permission has no label.
                text = permission.label ?: permission.key
                // Any status other than 1 shows as off, and toggling writes back only 1 or 0.
                isChecked = permission.status == 1
                setOnCheckedChangeListener { _, checked -> permission.status = if (checked) 1 else 0 }
            })
        }
        column.addView(Button(this).apply {
            id = R.id.btn_save_permissions
            setText(R.string.save)
            setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PARAM_PERMISSIONS_LIST, permissions))
                finish()
            }
        })
        setContentView(ScrollView(this).apply { addView(column) })
        // The course name extra is read by a literal key rather than a constant; without it a
        // default title shows.
        title = intent.getStringExtra("PARAM_COURSE_NAME") ?: getString(R.string.edit_permissions)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(PARAM_PERMISSIONS_LIST, permissions)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow behaves like back and closes the screen without setting a result.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val PARAM_PERMISSIONS_LIST = "PARAM_PERMISSIONS_LIST"
    }
}
