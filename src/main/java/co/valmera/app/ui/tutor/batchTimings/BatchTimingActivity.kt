/*
 * Lists a batch's class timings, fetched by batch code, as one text row each, and for a tutor
 * opens a timing in UpdateClassActivity. load runs in onCreate and again when the edit screen
 * returns RESULT_OK. Each run replaces the adapter and the click listener, so a click's position
 * indexes the timings of that same load. The subscriptions live in disposables, which are cleared
 * in onDestroy.
 */
package co.valmera.app.ui.tutor.batchTimings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A batch's class timings (PARAM_BATCH_CODE), as the server holds them. For its tutor (no
 * PARAM_IS_STUDENT) a timing opens to be edited, and the list loads again once it is saved.
 */
class BatchTimingActivity : BaseActivity() {

    /**
     * Holds every load in flight, so onDestroy can stop them together.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_batch_tab_list)
        setTitle(R.string.batch_timings)
        load()
    }

    /**
     * A missing data or timings field gives an empty list, which shows the empty view instead of
     * rows.
     */
    private fun load() {
        disposables.add((application as ValmeraApplication).applicationComponent.dataManager.getStudentBatch(intent.getStringExtra("PARAM_BATCH_CODE"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val timings = response.data?.timings.orEmpty()
                // Each row reads as subject, start - end and faculty; for example "Maths: 10:00 -
                // 11:00 (faculty name)".
                val rows = timings.map { "${it.subjectName}: ${it.start} - ${it.end} (${it.facultyName})" }
                val list = findViewById<ListView>(R.id.lv_batch_tab_items)
                list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
                // Only a tutor gets a click listener; for a student the rows are read-only.
                if (!intent.getBooleanExtra("PARAM_IS_STUDENT", false)) {
                    // The edit screen gets this screen's own extras plus the chosen timing, so it
                    // also sees the batch code and ids.
                    list.setOnItemClickListener { _, _, position, _ ->
                        startActivityForResult(Intent(this, UpdateClassActivity::class.java).putExtras(intent)
                            .putExtra(UpdateClassActivity.PARAM_TIMING, timings[position]), REQUEST_UPDATE_CLASS)
                    }
                }
                // The empty view and the list follow the same rows, so the empty view shows only
                // when nothing came back.
                findViewById<View>(R.id.tv_batch_tab_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            }, { showError(it.message) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a saved edit reloads; a cancelled one keeps the list as it is.
        if (requestCode == REQUEST_UPDATE_CLASS && resultCode == Activity.RESULT_OK) {
            load()
        }
    }

    override fun onDestroy() {
        // Clearing stops pending loads from touching the views after the activity is gone.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Request code that onActivityResult matches to know the edit screen returned.
         */
        private const val REQUEST_UPDATE_CLASS = 9434
    }
}
