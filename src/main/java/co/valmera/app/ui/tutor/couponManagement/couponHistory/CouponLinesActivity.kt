/*
 * Shows one list of lines about a coupon, worded by the server, and can offer an Edit button; a
 * subclass chooses the list through kind and titleRes, and turns on editing with editable and
 * onEdit. onCreate reads the coupon code from the intent and asks the data manager for the lines
 * of that kind on an IO thread. Back on the main thread it fills the list and keeps the minimum
 * cart value that onEdit later receives. The subscription is kept in disposable and disposed in
 * onDestroy, so a late answer is dropped once the screen is gone.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import co.valmera.app.ui.base.BaseActivity

/**
 * A coupon's list of one kind (its edit history, its uses, its courses or its students) as the
 * server words each line, for the coupon PARAM_COUPON_CODE; when PARAM_IS_EDITABLE and the kind has
 * an edit screen, an Edit button opens it.
 */
abstract class CouponLinesActivity : BaseActivity() {
    abstract val kind: String
    abstract val titleRes: Int
    open fun onEdit(code: String, minimumCartValue: Float) {}
    open val editable = false

    private var disposable: Disposable? = null
    private var minimumCartValue = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_lines)
        val toolbar = findViewById<Toolbar>(R.id.couponLinesToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(titleRes)
        val code = intent.getStringExtra("PARAM_COUPON_CODE") ?: ""
        val edit = findViewById<Button>(R.id.couponLinesEdit)
        // The button shows only when the subclass allows editing and the caller passed
        // PARAM_IS_EDITABLE as true; a missing extra counts as false.
        edit.visibility = if (editable && intent.getBooleanExtra("PARAM_IS_EDITABLE", false)) View.VISIBLE else View.GONE
        // minimumCartValue is read at click time, so a tap before the lines arrive passes 0.
        edit.setOnClickListener { onEdit(code, minimumCartValue) }
        val dataManager = (application as ValmeraApplication).applicationComponent.dataManager
        disposable = dataManager.getCouponLines(code, kind)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                minimumCartValue = response.data?.minimumCartValueAllowed ?: 0f
                findViewById<ListView>(R.id.couponLinesList).adapter =
                    ArrayAdapter(this, android.R.layout.simple_list_item_1, response.data?.lines.orEmpty())
            }, { showError(it.message) })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * The server's lines of one kind for a coupon.
     */
    class Lines(var data: Data? = null) {
        class Data(var lines: List<String>? = null, var minimumCartValueAllowed: Float = 0f)
    }
}
