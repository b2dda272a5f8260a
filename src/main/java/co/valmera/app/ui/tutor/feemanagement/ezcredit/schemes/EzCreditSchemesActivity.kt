/*
 * Shows a list of EMI schemes. onCreate inflates the layout, injects the data manager, disposable
 * and scheduler, and sets up the toolbar, hint and RecyclerView. It then gets a view model from a
 * factory given those same objects, and observes the view model's schemes LiveData so each emitted
 * list goes into the SchemesAdapter. fetchSchemes starts the load. The injected
 * CompositeDisposable is shared with the view model and disposed when the activity is destroyed.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.adapters.SchemesAdapter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_ezcredit_schemes.*
import javax.inject.Inject

class EzCreditSchemesActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private var viewModel: EzCreditSchemesViewModel? = null

    private var adapter: SchemesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ezcredit_schemes)

        // Injection has to run before the view model factory is built below, because reading a
        // lateinit field that has not been set throws.
        injectDependencies()
        setupToolbar()
        setupHintClose()
        // The adapter is created here so it already exists when the observer first delivers a
        // list.
        setupRecyclerView()

        viewModel = ViewModelProviders.of(this, EzCreditSchemesViewModelFactory(dataManager, compositeDisposable, schedulerProvider)).get(EzCreditSchemesViewModel::class.java)

        viewModel?.let { viewModel ->

            viewModel.schemesLiveData?.observe(this, { list ->
                adapter?.updateSchemes(list)
            })

        }

        viewModel?.fetchSchemes()

    }

    override fun onDestroy() {
        super.onDestroy()
        // This is the same container handed to the view model factory, so disposing it also
        // disposes anything added to it there. RxJava disposes any later additions at once.
        if (compositeDisposable.isDisposed.not()) {
            compositeDisposable.dispose()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        var isConsumed = false

        when(item.itemId) {

            android.R.id.home -> {
                onBackPressed()
                isConsumed = true
            }

            else -> {
                isConsumed = super.onOptionsItemSelected(item)
            }

        }

        return isConsumed
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
    }

    private fun setupHintClose() {

        // GONE rather than INVISIBLE lets the list take over the space the hint used.
        iv_close_hint.setOnClickListener {
            ll_hint.visibility = View.GONE
        }

    }

    private fun setupRecyclerView() {

        adapter = SchemesAdapter()
        rvSchemes.adapter = adapter
        rvSchemes.layoutManager = LinearLayoutManager(this)

    }

    private fun setupToolbar() {

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = getString(R.string.EMI_schemes)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

}
