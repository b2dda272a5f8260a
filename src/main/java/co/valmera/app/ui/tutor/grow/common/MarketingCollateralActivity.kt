/*
 * Hosts a PostersFragment for a poster category read from the launching intent, with a toolbar
 * whose up arrow closes the screen. onCreate binds the layout, gets the view model through the
 * base activity's factory and sets up the toolbar. It adds the fragment only on a fresh start.
 */
package co.valmera.app.ui.tutor.grow.common

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.fragment.app.FragmentTransaction
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.databinding.MarketingCollateralBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.grow.common.viewmodel.MarketingCollateralViewModel

class MarketingCollateralActivity : BaseActivity() {

    lateinit var viewModel: MarketingCollateralViewModel
    lateinit var binding: MarketingCollateralBinding
    private var fragmentTransaction: FragmentTransaction? = null

    /**
     * Finishes directly. The default would first pop the back-stack entry added in
     * setupPostersFragment and leave the frame empty.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MarketingCollateralBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        setupToolbar()
        // After recreation the fragment manager restores the fragment itself, so replacing it
        // again would throw away that state.
        if (savedInstanceState == null) setupPostersFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this, viewModelFactory)[MarketingCollateralViewModel::class.java]
    }

    /**
     * Inside with, this is the toolbar, so the toolbar itself becomes the support action bar.
     */
    private fun setupToolbar(): Unit = with(binding.toolbar) {
        setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(this)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupPostersFragment() {
        // The category comes as an extra, or as a link's paramTwo (its paramOne is "0" for posters).
        // A missing one gives -1. A non-numeric one makes toInt throw, and runCatching turns that
        // into -1. For example "12" gives 12 and "abc" gives -1.
        val categoryId = kotlin.runCatching {
            (intent.getStringExtra("PARAM_CATEGORY_INFO")
                ?: intent.getParcelableExtra<DeeplinkModel>("DEEPLINK_MODEL")?.paramTwo)?.toInt() ?: -1
        }.getOrDefault(-1)
        fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace clears whatever frame_layout held. This back-stack entry is why onBackPressed
        // finishes instead of using the default behaviour.
        fragmentTransaction?.replace(R.id.frame_layout, PostersFragment.newInstance(categoryId), "PostersFragment")?.addToBackStack("PostersFragment")
        fragmentTransaction?.commit()
    }
}
