/*
 * Shows the batches tab as a screen of its own, with no linked batch and no tab name.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarker

/**
 * All the user's batches, on a screen of their own.
 */
class AllBatchesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_batches)
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_batches, BatchesFragmentMarker.newInstance(null, null))
                .commit()
        }
    }
}
