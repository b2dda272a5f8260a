/*
 * Lists the fixed landing screens by title in a single-choice list and ticks the one whose screen
 * key matches the LandingModel passed in. It returns the tapped LandingModel at once.
 */
package co.valmera.app.ui.common.notifications.landing

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_notification_landing.*

/**
 * Picks the screen a notification opens; the one passed in "param_landing_model" is checked, and
 * the pick goes back under the same key.
 */
class LandingActivity : BaseActivity() {

    private lateinit var screens: List<LandingModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_landing)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.select_landing_screen)
        screens = listOf(
                LandingModel(getString(R.string.landing_home_screen), "SCREEN_HOME", null),
                LandingModel(getString(R.string.landing_store), "SCREEN_STORE", null)
        )
        lv_landing_screens.choiceMode = ListView.CHOICE_MODE_SINGLE
        lv_landing_screens.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, screens.map { it.title })
        val current = intent.getParcelableExtra<LandingModel>("param_landing_model")
        // Entries are matched by screen key. With no model passed, current?.screen is null, no
        // entry matches, and nothing is ticked.
        val checked = screens.indexOfFirst { it.screen == current?.screen }
        if (checked >= 0) {
            lv_landing_screens.setItemChecked(checked, true)
        }
        // The first tap returns the choice and closes the screen; there is no separate confirm
        // step.
        lv_landing_screens.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("param_landing_model", screens[position]))
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up, like back, finishes without a result, so the caller receives RESULT_CANCELED
            // with no model.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
