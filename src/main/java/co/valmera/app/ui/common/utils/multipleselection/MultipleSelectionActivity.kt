/*
 * Shows a searchable list of Selectable items passed in through the intent, lets the user tick
 * some of them, and returns both lists to the caller as the activity result. onCreate reads the
 * extras and puts a SelectableItemAdapter into the RecyclerView. It also feeds search text through
 * a debounced PublishSubject into the adapter's filter. The adapter's selection callback switches
 * the header count, the empty state and the done button. The done button copies the adapter's
 * selection back into selectedItems before finishing. Views are fetched through findViewCached,
 * which keeps them in viewCache for the activity's lifetime.
 */
package co.valmera.app.ui.common.utils.multipleselection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.components.selection.SelectableItemAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class MultipleSelectionActivity : BaseActivity() {

    /**
     * Receives trimmed search text. It is created after the text watcher is attached, so until
     * then the safe call in the watcher drops any change. Its subscription is kept in
     * searchDisposable so onDestroy can end it.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    /**
     * Views already looked up, keyed by resource id; entries are never removed while the activity
     * lives.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Full list given to the adapter and sent back as it is in the result.
     */
    private var selectableItems: ArrayList<Selectable> = arrayListOf()
    /**
     * Starts as the caller's earlier selection and is rebuilt from the adapter when done is
     * pressed.
     */
    private var selectedItems: ArrayList<Selectable> = arrayListOf()
    private var searchEditText: EditText? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_selection)


        // Check if selectable items are passed
        if (intent.hasExtra("extra_selectable_items")) {
            // The !! throws if the key exists but holds no list. Copying into a new ArrayList
            // gives the field its own mutable list.
            selectableItems = ArrayList(intent.getParcelableArrayListExtra("extra_selectable_items")!!)
            if (selectableItems.isNotEmpty()) {
                findViewCached<TextView>(R.id.tv_header)?.visibility = View.VISIBLE
                // With 3 items, batches_size is filled in with 3 and shown as the header.
                findViewCached<TextView>(R.id.tv_header)?.text = String.format(getString(R.string.batches_size, selectableItems.size))
                findViewCached<LinearLayout>(R.id.ll_no_chat)?.visibility = View.GONE
                findViewCached<LinearLayout>(R.id.ll_btn_done)?.visibility = View.VISIBLE
                // Only the multi-announcement type relabels the button to done and hides the
                // filters; any other or missing type keeps the layout's defaults.
                if (intent.hasExtra("extra_type") && intent.getStringExtra("extra_type") == "TYPE_MULTI_ANNOUNCEMENT"){
                    findViewCached<Button>(R.id.btn_create_batch_announcement)?.text = getString(R.string.done)
                    findViewCached<LinearLayout>(R.id.filters_layout)?.visibility = View.GONE
                }
            } else {
                findViewCached<TextView>(R.id.tv_header)?.visibility = View.GONE
                findViewCached<LinearLayout>(R.id.ll_no_chat)?.visibility = View.VISIBLE
                findViewCached<LinearLayout>(R.id.ll_btn_done)?.visibility = View.GONE
            }
        }

        // Check if already selected items are passed
        if (intent.hasExtra("extra_selected_items")) {
            // Without this extra selectedItems stays empty.
            selectedItems = ArrayList(intent.getParcelableArrayListExtra("extra_selected_items")!!)
        }

        // Setup the toolbar
        setSupportActionBar(findViewCached(R.id.toolbar))

        supportActionBar?.let {
            it.setTitle(getString(R.string.select_batches))
            it.setDisplayHomeAsUpEnabled(true)
        }

        // Built after both extras are read, so it gets the final lists. Each change in selection
        // count drives the views. For example, 2 shows the header with 2 and the done button,
        // while 0 shows the empty-state layout and hides the button.
        val adapter = SelectableItemAdapter(selectableItems).apply {
            setSelectedItems(selectedItems)
            setSelectionListener(object : SelectableItemAdapter.SelectionListener {
                override fun onSelectionCountChanged(selectedCount: Int) {
                    if (selectedCount > 0) {
                        findViewCached<TextView>(R.id.tv_header)?.visibility = View.VISIBLE
                        findViewCached<TextView>(R.id.tv_header)?.text = String.format(getString(R.string.batches_size, selectedCount))
                        findViewCached<LinearLayout>(R.id.ll_no_chat)?.visibility = View.GONE
                        findViewCached<Button>(R.id.btn_create_batch_announcement)?.visibility = View.VISIBLE

                    } else {
                        findViewCached<TextView>(R.id.tv_header)?.visibility = View.GONE
                        findViewCached<LinearLayout>(R.id.ll_no_chat)?.visibility = View.VISIBLE
                        findViewCached<Button>(R.id.btn_create_batch_announcement)?.visibility = View.GONE
                    }
                }
            })
        }

        findViewCached<RecyclerView>(R.id.rv_list)?.adapter = adapter
        findViewCached<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this)

        // Looked up directly rather than through findViewCached, and kept in its own field for
        // onSearchClick.
        searchEditText = findViewById(co.valmera.kconcept.R.id.et_search)

        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text is pushed too, so clearing the field sends an empty query to the
                // adapter.
                if (s != null) {
                    searchSubject?.onNext(s.toString().trim())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        searchSubject = PublishSubject.create()
        // debounce waits for 750 ms with no new text, so typing "abc" quickly emits only "abc"
        // once. Results come back on the main thread because filtering touches the adapter.
        searchDisposable = searchSubject
            ?.debounce(750, java.util.concurrent.TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { filterAdapter(adapter, it) },
                { printError(it) }
            )

        findViewCached<Button>(R.id.btn_create_batch_announcement)?.setOnClickListener {
            onCreateBatchClick(adapter)
        }

        searchEditText?.setOnClickListener {
            onSearchClick()
        }
    }

    /**
     * Home, the up arrow enabled on the toolbar, goes back; the call still falls through to super,
     * whose value is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clearing first drops the initial selection, so the result holds only what the adapter
     * reports; only the map's values are kept and its keys are unused.
     */
    private fun onCreateBatchClick(adapter: SelectableItemAdapter) {
        selectedItems.clear()
        for ((key, value) in adapter.getSelectedItemMap()) {
            selectedItems.add(value)
        }

        val resultIntent = Intent().apply {
            putParcelableArrayListExtra("extra_selectable_items", selectableItems)
            putParcelableArrayListExtra("extra_selected_items", selectedItems)
        }

        setResult(Activity.RESULT_OK, resultIntent)
        finish() // Close the activity and return the result
    }

    /**
     * Disposing stops the debounce timer and the subscription so no filter runs after the activity
     * is gone.
     */
    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Runs on taps of the search field and re-enables it if it was disabled.
     */
    fun onSearchClick() {
        searchEditText?.isEnabled = true
    }

    private fun filterAdapter(adapter: SelectableItemAdapter, query: String) {
        adapter.filter(query)
    }

    private fun printError(throwable: Throwable) {
        // Errors from the search stream end here; after onError the subscription is finished, so
        // later text no longer filters the list.
        android.util.Log.e("MultipleSelection", throwable.message, throwable)
    }

    // Looks a view up once and caches it by id
    private fun <T : View> findViewCached(id: Int): T? {
        // A missing id returns null before anything is stored, so it is looked up again on the
        // next call.
        viewCache[id]?.let { return it as T }
        val view = findViewById<T>(id) ?: return null
        viewCache[id] = view
        return view
    }
}
