/*
 * Hosts one or two leaderboard tabs for a test or course, plus a button that shares the current
 * tab's content. onCreate reads intent extras into fields. setupViews then builds the toolbar,
 * lets setupTabs choose fragments by sourceType, and styles the share button from a preference
 * flag. Tabs report through onShareVisibilityChanged whether sharing is available. The click
 * handler asks the visible LeaderboardTabFragment for its share content and for its source for
 * analytics. Switching pages refreshes the newly shown tab.
 */
package co.valmera.app.ui.common.leaderboard

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.data.analytics.AnalyticsHelper
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.ranking.LeaderboardTabFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.utils.DownloadHelper2
import co.valmera.app.utils.ErrorLogger
import kotlinx.android.synthetic.main.activity_leader_board.*
import java.util.HashMap

class LeaderBoardActivity : BaseActivity(), LeaderboardTabFragment.OnShareStateListener {

    /**
     * Picks the tab layout in setupTabs and stays "TYPE_BOTH" when the intent has no "PARAM_TYPE"
     * extra.
     */
    private var sourceType = "TYPE_BOTH"
    private var subjectiveTest: Boolean = false
    /**
     * Stays null unless the intent carries "PARAM_CONTENT_ID"; setupTabs treats null and -1
     * differently for subjective leaderboards.
     */
    private var contentId: Int? = null
    /**
     * -1 marks an id that was not supplied, and these values are passed to the tab fragments as
     * they are.
     */
    private var courseId: Int = -1
    private var testId: Int = -1
    private var batchTestId: Int = -1
    private var limit: Int = -1

    override fun onShareVisibilityChanged(visible: Boolean, checkCurrentTab: Boolean) {
        // With checkCurrentTab set, a tab's report changes the button only while position 0 is
        // shown. Otherwise it applies to whatever page is on screen.
        if (checkCurrentTab) {
            if (view_pager_leaderboard.currentItem == 0) {
                setShareButtonVisible(visible)
            }
        } else {
            setShareButtonVisible(visible)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leader_board)

        if (intent.hasExtra("PARAM_TYPE"))
            // A present but null string becomes "", which matches no case in setupTabs, so no tab
            // is added.
            sourceType = intent.getStringExtra("PARAM_TYPE") ?: ""

        if (intent.hasExtra("IS_SUBJECTIVE_TEST")) {
            subjectiveTest =
                intent.getBooleanExtra("IS_SUBJECTIVE_TEST", subjectiveTest)
        }

        if (intent.hasExtra("PARAM_COURSE_ID")) {
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        }

        if (intent.hasExtra("PARAM_CONTENT_ID")) {
            contentId = intent.getIntExtra("PARAM_CONTENT_ID", -1)
        }

        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun getCurrentFragment(): Fragment? {
        // On a FragmentPagerAdapter, instantiateItem returns the fragment already attached at that
        // position instead of making a new one, which yields the page currently shown.
        return (view_pager_leaderboard.adapter as FragmentPagerAdapter?)?.instantiateItem(view_pager_leaderboard, view_pager_leaderboard.currentItem) as? Fragment
    }

    private fun setShareButtonVisible(visible: Boolean) {
        if (visible) {
            ViewUtils.show(clShareWhatsappButton)
        } else {
            ViewUtils.hide(clShareWhatsappButton)
        }
    }

    private fun isGenericShareEnabled(): Boolean {
        val appPref = getSharedPreferences("valmera_pref_app", MODE_PRIVATE)
        // A missing preference reads as 0, and ViewUtils.isFlagSet decides what the stored value
        // means.
        val flag = appPref.getInt("PREF_KEY_IS_GENERIC_SHARE", 0)
        return ViewUtils.isFlagSet(flag)
    }

    private fun trackShareEvent(action: String, source: String?) {
        try {
            val props = HashMap<String, Any>()
            props["ACTION"] = action
            // Only "BATCH" and "INSTITUTE" map to readable labels; any other source, null
            // included, is sent as an empty string.
            props["source"] = when (source) {
                "BATCH" -> {
                    "Batch Test Rank"
                }
                "INSTITUTE" -> {
                    "Institute Rank"
                }
                else -> {
                    ""
                }
            }
            AnalyticsTracker.trackEvent(props, this)
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = getString(R.string.leaderboard)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupViews() {
        setupToolbar()
        setupTabs(view_pager_leaderboard)
        // The flag chooses between a generic share button and a WhatsApp-styled one. The click
        // handler reads it again, so the share action follows the preference at tap time.
        if (isGenericShareEnabled()) {
            llShareWhatsAppButton.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_primary)
            ivShare.setImageResource(R.drawable.ic_share_white)
            tv_share_whatsapp.text = getString(R.string.share)
        } else {
            llShareWhatsAppButton.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_share_whatsapp)
            ivShare.setImageResource(R.drawable.ic_whatsapp_outline_iv)
            tv_share_whatsapp.text = getString(R.string.share_on_whatsapp)
        }

        llShareWhatsAppButton.setOnClickListener {
            val fragment = getCurrentFragment()
            // A tap does nothing when the current page is not a LeaderboardTabFragment, for
            // example when no tab was added.
            if (fragment is LeaderboardTabFragment) {
                if (isGenericShareEnabled()) {
                    val shareContent = fragment.getShareContent()
                    DownloadHelper2.shareWhatsAppImage(shareContent.bitmap, this, shareContent.shareText)
                } else {
                    DownloadHelper2.shareWhatsAppText(this, fragment.getShareContent())
                }
                trackShareEvent("Share test leaderboard click", fragment.getShareSource())
            }
        }
    }

    private fun setupTabs(viewPager: ViewPager) {
        val adapter = TabPagerAdapter(supportFragmentManager)
        // Only batch-only and subjective tabs receive limit, which is -1 when the extra is absent.
        limit = intent.getIntExtra("PARAM_LIMIT", -1)
        when (sourceType) {
            "TYPE_BOTH" -> {
                tab_layout_leaderboard.visibility = View.VISIBLE
                testId = intent.getIntExtra("PARAM_TEST_ID", -1)
                batchTestId = intent.getIntExtra("PARAM_BATCH_TEST_ID", -1)
                adapter.addFragment(
                    LeaderboardTabFragment().newBatchTab(
                        "BATCH", testId, batchTestId
                    ), "BATCH"
                )
                adapter.addFragment(
                        LeaderboardTabFragment().newInstituteTab(
                                "INSTITUTE", testId
                        ), "INSTITUTE"
                )
            }
            "TYPE_BATCH_ONLY" -> {
                tab_layout_leaderboard.visibility = View.GONE
                testId = intent.getIntExtra("PARAM_TEST_ID", -1)
                batchTestId = intent.getIntExtra("PARAM_BATCH_TEST_ID", -1)
                adapter.addFragment(
                        LeaderboardTabFragment().newBatchOnly(
                                limit, "BATCH", testId, batchTestId
                        ),
                        "BATCH"
                )
            }
            "TYPE_SUBJECTIVE" -> {
                tab_layout_leaderboard.visibility = View.GONE
                // A null contentId (no extra) adds no tab and shows nothing, while an explicit -1
                // calls showMessage with null instead of adding a tab.
                contentId?.let {
                    if (contentId != -1) {
                        adapter.addFragment(
                                LeaderboardTabFragment().newCourseFragment(
                                        limit,
                                        it,
                                        courseId,
                                        "COURSE"
                                ), "COURSE"
                        )
                    }else{
                        showMessage(null)
                    }
                }
            }
        }

        viewPager.adapter = adapter
        // Connects the tab strip to the pager even when the strip is hidden for single-tab types.
        tab_layout_leaderboard.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                try {
                    // Index 1 is the institute tab only in "TYPE_BOTH". The other types have one
                    // page, so this event never fires for them.
                    if (p0 == 1) {
                        val props = HashMap<String, Any>()
                        props["ACTION"] = "Online test institute rank tab click"
                        AnalyticsHelper.trackEvent(props, this@LeaderBoardActivity)
                    }
                    val fragment = getCurrentFragment()
                    if (fragment is LeaderboardTabFragment) {
                        // Each newly selected tab reloads with refreshData(false), and any error
                        // here is logged instead of breaking paging.
                        fragment.refreshData(false)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }
        })
    }


    companion object {

    }

}
