/*
 * Shows one of three fixed slide texts, picked by the position given to newInstance. Positions
 * wrap around the three slides.
 */
package app.shared.core.ui.common.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.R

/**
 * One of the login landing screen's slides.
 */
class LoginSlideFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must itself be a TextView, or this cast fails.
        val view = inflater.inflate(R.layout.fragment_login_slide, container, false) as TextView
        // The position wraps modulo the slide count, so position 4 shows index 1, which is
        // login_slide_2.
        view.setText(SLIDES[requireArguments().getInt(ARG_POSITION) % SLIDES.size])
        return view
    }

    companion object {
        private const val ARG_POSITION = "position"
        private val SLIDES = intArrayOf(R.string.login_slide_1, R.string.login_slide_2, R.string.login_slide_3)

        @JvmStatic
        fun newInstance(position: Int): LoginSlideFragment = LoginSlideFragment().apply {
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }
}
