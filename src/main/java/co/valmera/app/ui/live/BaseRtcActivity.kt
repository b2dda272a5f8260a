/*
 * Records display metrics and the status bar height in onCreate. It calls onLayoutReady once,
 * after the content view's first global layout pass, so subclasses can override it for work that
 * needs measured views.
 */
package co.valmera.app.ui.live

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.live.utils.DisplayUtils

abstract class BaseRtcActivity: BaseActivity() {
    private var displayMetrics = DisplayMetrics()
    private var statusBarHeight = 0

    fun updateDisplayMetrics() {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayoutListener()
        updateDisplayMetrics()
        initStatusBarHeight()
    }

    fun initStatusBarHeight() {
        statusBarHeight = DisplayUtils.getStatusBarHeight(this)
    }

    fun setupLayoutListener() {
        val contentView = findViewById<View>(android.R.id.content)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener on its first call makes onLayoutReady run only once per
                // registration, even though global layout fires repeatedly.
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onLayoutReady()
            }
        })
    }

    open fun onLayoutReady() {

    }

}
