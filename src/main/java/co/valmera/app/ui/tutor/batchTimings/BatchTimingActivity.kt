package co.valmera.app.ui.tutor.batchTimings

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A batch's class timings (PARAM_BATCH_CODE), as the server holds them.
 */
class BatchTimingActivity : BaseActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_batch_tab_list)
        setTitle(R.string.batch_timings)
        disposables.add((application as ValmeraApplication).applicationComponent.dataManager.getStudentBatch(intent.getStringExtra("PARAM_BATCH_CODE"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val rows = response.data?.timings.orEmpty().map { "${it.subjectName}: ${it.start} - ${it.end} (${it.facultyName})" }
                findViewById<ListView>(R.id.lv_batch_tab_items).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
                findViewById<View>(R.id.tv_batch_tab_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            }, { showError(it.message) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
