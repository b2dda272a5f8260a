package co.valmera.app.ui.antmedia.ui.session.activities

import android.os.CountDownTimer
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import co.valmera.app.R
import co.valmera.app.data.model.antmedia.OptionData

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.gson.reflect.TypeToken

import app.common.base.data.remote.errors.HmsErrorEvent
import app.common.base.ui.live.state.ConnectionState
import app.common.base.ui.helpers.views.ViewUtils
import app.common.base.utils.AppLogger

import kotlinx.coroutines.delay

import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener

import m.a.a.e.b_2

import java.util.ArrayList

class LiveSessionActivity : BaseActivity() {

    private suspend fun onErrorCoroutine(error: HMSException) {
        AppLogger.e("@@LiveSessionActivity", "HMS Session Error ${error.message}")

        handleHmsError(error, HmsErrorEvent.HMS_STANDARD_ERR)
        // Code 500 uses the ended-live label; every other code uses the connectivity label. Both
        // include the numeric code.
        val errorMessage = if (error.code == 500) {
            getString(R.string.label_ended_live_error, error.code.toString())
        } else {
            getString(R.string.label_live_session_connectivity_error, error.code.toString())
        }
        when (error.code) {
            4005, 1003 -> {
                mSessionStarted = false
                // With a connection the error is shown directly. Without one, the slow-network
                // text is shown with the code appended, e.g. "...(4005)".
                if (isConnectionAvailable()) {
                    mVideoEnabled = true
                    showErrorMessage(errorMessage)
                } else {
                    mVideoEnabled = false
                    val errorText = getString(R.string.network_slow_error_student)
                    mLiveSessionViewModel.setErrorMessage(errorText + "(${error.code})")
                }
            }
            // Unlike the other branches, this marks the session as started. The message appears
            // after a one-second suspend, which does not block the main thread.
            500 -> {
                mSessionStarted = true
                mVideoEnabled = false
                delay(1000)
                mLiveSessionViewModel.setDisplayMessage(errorMessage)
            }
            5001 -> {
                mVideoEnabled = false
                mSessionStarted = false
                showErrorMessage(errorMessage)
            }
            400 -> {
                mVideoEnabled = false
                mSessionStarted = false
                mLiveSessionViewModel.setErrorMessage(errorMessage)
                handleErrorWithTag(
                    error,
                    HmsErrorEvent.API_ERR,
                    "onError api 400 error"
                )
                // A 400 is logged as an API error before runPf.
                runPf()
            }
            else -> {
                when {
                    // Terminal errors go through the view model and runPf; non-terminal ones only
                    // reset the flags and show a message.
                    error.isTerminal -> {
                        mVideoEnabled = false
                        mSessionStarted = false
                        mLiveSessionViewModel.setErrorMessage(errorMessage)
                        runPf()
                    }
                    else -> {
                        mVideoEnabled = false
                        mSessionStarted = false
                        // Code 3001 clears the flags but shows no message.
                        if (error.code != 3001) {
                            showErrorMessage(errorMessage)
                        }

                    }

                }
            }

        }
    }

    private suspend fun mutedVideoCoroutine() {
        // Suspends 800 ms before the muted-video UI is applied.
        delay(800)
        handleTutorVideoMuted()
        getBinding()?.tutorMutedVideoText?.text = getString(R.string.tutor_muted_video)
        getBinding()?.tutorMutedVideoText?.visibility = View.VISIBLE
    }

    // Hides the player and shows the placeholder image and text instead
    private val showPlayerPlaceholder: () -> Unit = {
        getBinding()?.hlsPlayerView?.let { ViewUtils.hide(it) }
        getBinding()?.playerPlaceholder?.placeholderIv?.let { ViewUtils.show(it) }
        getBinding()?.playerPlaceholder?.placeholderTv?.let { ViewUtils.show(it) }
        resetPlayerState()
    }

    private val hideControlsAction: () -> Unit = {
        if (mLiveSessionViewModel.shouldHideControls()) {
            // 1 records that the controls are hidden; nothing changes when the view model says to
            // keep them.
            mControlsState = 1
            getBinding()?.controlsLayout?.visibility = View.GONE
            getBinding()?.controlsLabelTv?.visibility = View.GONE
        }
    }

    inner class SnackbarCallback : BaseTransientBottomBar.BaseCallback<Snackbar>() {
        override fun onDismissed(snackbar: Snackbar?, event: Int) {
            super.onDismissed(snackbar, event)
            // A consecutive dismissal means another snackbar replaced this one, so nothing is
            // re-shown here; otherwise the two snackbars would keep replacing each other.
            if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_CONSECUTIVE) {
                // The network-lost snackbar takes priority and returns early, so the muted-mic
                // notice waits until the network check passes.
                if (mShowNetworkError) {
                    if (!mLiveSessionViewModel.isNetworkConnected()) {
                        showSnackbar(getString(R.string.no_internet_error), Snackbar.LENGTH_INDEFINITE, ConnectionState.NETWORK_DISCONNECTED.ordinal)
                        return
                    }
                }
                // Comparing against the current text keeps the muted-mic snackbar from being shown
                // again while it is already up.
                if (mLiveSessionViewModel.isTutorMicMuted() && mSnackBarText != getString(R.string.tutor_muted_mic)) {
                    val info = infoSnackbar
                    if (info?.isShown == false) {
                        if (isConnectionAvailable()) {
                            showSnackbar(getString(R.string.tutor_muted_mic), Snackbar.LENGTH_INDEFINITE, 108)
                        }
                    }
                }
            }
        }

        override fun onShown(snackbar: Snackbar?) {
            super.onShown(snackbar)
        }
    }

    /**
     * Ticks once per second. The label shows whole seconds left, so 4500 ms displays 4.
     */
    private inner class PollCountDownTimer(timeInMilli: Long) :
        CountDownTimer(timeInMilli, 1000) {
        override fun onFinish() {
            mPollEnded = false
            val timeCount = getBinding()?.pollBinding?.root?.findViewById<AppCompatTextView>(R.id.timer_tv)
            // The poll UI is only updated when the timer view exists in the poll layout.
            if (timeCount != null) {
                getBinding()?.pollBinding?.root?.findViewById<AppCompatTextView>(R.id.title_tv)?.text = getString(R.string.poll_result)
                mPollActive = true
                timeCount.text = getString(R.string.time_over_poll)
                timeCount.setTextColor(
                    ContextCompat.getColor(
                        this@LiveSessionActivity,
                        R.color.color_FF4058
                    )
                )
                getBinding()?.pollBinding?.root?.findViewById<AppCompatImageView>(R.id.close_iv)?.setImageResource(R.drawable.ic_close)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            val timeCount = getBinding()?.pollBinding?.root?.findViewById<AppCompatTextView>(R.id.timer_tv)
            timeCount?.text =
                getString(R.string.time_left_poll, (millisUntilFinished / 1000))
        }
    }

    /**
     * Wraps onOptionSelected as a Function1 so it can be passed where a lambda is expected.
     */
    inner class OptionSelectedReference : Function1<OptionData, Unit> {
        override fun invoke(option: OptionData) {
            onOptionSelected(option)
        }
    }

}

private class ChangeRoleListener : HMSActionResultListener {
    override fun onError(error: HMSException) {
        AppLogger.d(
            "@@LiveSessionActivity",
            "changeRole to student: onError: " + error.description
        )
    }

    override fun onSuccess() {
        AppLogger.d("@@LiveSessionActivity", "changeRole to student: onSuccess:")
    }
}

/**
 * Ignores both callbacks.
 */
private class NoOpStringListener : b_2 {
    override fun b(aString: String) {
    }

    override fun a(s: String) {

    }
}

private class OptionIndexComparator<T> : Comparator<OptionData> {
    override fun compare(o1: OptionData, o2: OptionData): Int {
        // compareValues orders a null index before any number.
        return compareValues(o1.index?.toInt(), o2.index?.toInt())
    }
}

/**
 * Subclassing keeps ArrayList<String> available at runtime for Gson despite type erasure.
 */
private class StringListTypeToken : TypeToken<ArrayList<String>>()
