/*
 * Runs an onboarding pager whose icons, titles and subtitles depend on the user type read from the
 * launch intent, then forwards to a sign-up screen. onCreate reads the type and calls
 * setupViewPager before setupClickListeners, so pagerAdapter exists before goToNextPage reads its
 * count with a non-null assertion. A page listener swaps the title and subtitle when a page is
 * selected. It also shows either the forward and skip controls or the sign-up button, depending on
 * whether the last page is showing. The sign-up button retargets the incoming intent to the tutor
 * or regular sign-up activity and finishes this one.
 */
package co.valmera.app.ui.common.signup.onboarding

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity
import co.valmera.app.ui.common.signup.SignUpActivityV2
import co.valmera.app.databinding.OnboardingBinding
import co.valmera.app.utils.AppConstants
import java.util.ArrayList

class RevampOnBoardingActivity : BaseActivity() {

    var binding: OnboardingBinding? = null
    private var userType: Int = 0
    private var pagerAdapter: OnboardingPagerAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A caller that omits param_type is treated as a student.
        userType = intent.getIntExtra(
            "param_type",
            AppConstants.UserType.STUDENT.value
        )
        binding = OnboardingBinding.inflate(layoutInflater).also { setContentView(it.root) }
        setupViewPager()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding?.llForward?.setOnClickListener {
            goToNextPage()
        }
        // Skip jumps straight to the last onboarding page
        binding?.skip?.setOnClickListener {
            // The fixed index 3 is the last page only while the adapter holds four pages, as both
            // icon lists do.
            binding?.onboardingPager?.currentItem = 3
        }
        binding?.btnSignUp?.setOnClickListener {
            navigateToSignUp()
        }
    }

    private fun goToNextPage() {
        // Returns early if the binding or pager is null. With a count of 4, pages 0 to 2 advance
        // by one with a smooth scroll. On page 3 nothing scrolls, and only the sign-up button is
        // left visible.
        val current = binding?.onboardingPager?.currentItem ?: return
        if (current < pagerAdapter!!.count - 1) {
            binding?.onboardingPager?.setCurrentItem(current + 1, true)
        } else if (binding?.onboardingPager?.currentItem == pagerAdapter!!.count - 1) {
            binding?.llForward?.visibility = View.GONE
            binding?.skip?.visibility = View.GONE
            binding?.btnSignUp?.visibility = View.VISIBLE
        }
    }

    private fun navigateToSignUp() {
        // intent is this activity's own launch intent, so its extras, such as param_type, go along
        // to the next screen. Only the target class changes. finish then removes onboarding from
        // the back stack.
        intent.apply {
            if (userType == AppConstants.UserType.TUTOR.value) {
                setClass(this@RevampOnBoardingActivity, AfterTutorSignupActivity::class.java)
            } else {
                setClass(this@RevampOnBoardingActivity, SignUpActivityV2::class.java)
            }
        }.run {
            startActivity(this)
            finish()
        }
    }

    private fun setupViewPager() {
        // Any type other than student, tutor included, gets the parent texts and icons.
        val isStudent = userType == AppConstants.UserType.STUDENT.value
        val texts: ArrayList<String> = ArrayList(
            if (isStudent)
                resources.getStringArray(R.array.onboarding_revamp_text_student).toList()
            else
                resources.getStringArray(R.array.onboarding_revamp_text_parent).toList()
        )

        val subtitles: ArrayList<String> = ArrayList(
            if(userType == AppConstants.UserType.STUDENT.value)
                resources.getStringArray(R.array.onboarding_revamp_sub_text_student).toList()
            else
                resources.getStringArray(R.array.onboarding_revamp_sub_text_parent).toList()
        )

        val drawableIds = if (userType == AppConstants.UserType.STUDENT.value) getStudentIcons() else getParentIcons()

        pagerAdapter = OnboardingPagerAdapter(this, drawableIds)
        binding?.onboardingPager?.adapter = pagerAdapter
        binding?.onboardingIndicator?.setViewPager(binding?.onboardingPager)
        binding?.llForward?.setOnClickListener {
            goToNextPage()
        }

        // Set initial titles and descriptions
        binding?.text?.text = texts[0]
        binding?.subtitle?.text = subtitles[0]

        binding?.onboardingPager?.setCurrentItem(0, true)
        binding?.onboardingPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // position is the leftmost visible page, so while swiping from page 2 to 3 it
                // stays 2 and forward and skip remain visible until page 3 settles.
                if (position == pagerAdapter!!.count - 1) {
                    binding?.llForward?.visibility = View.GONE
                    binding?.skip?.visibility = View.GONE
                    binding?.btnSignUp?.visibility = View.VISIBLE

                } else {
                    binding?.llForward?.visibility = View.VISIBLE
                    binding?.skip?.visibility = View.VISIBLE
                    binding?.btnSignUp?.visibility = View.GONE
                }
            }

            override fun onPageSelected(position: Int) {
                // Titles and subtitles are indexed by page position, so each array needs at least
                // as many entries as the adapter has pages, and at least one for the initial
                // texts.
                binding?.text?.text = texts[position]
                binding?.subtitle?.text = subtitles[position]
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }


    companion object {
        /**
         * The student and parent lists each hold four icons and differ only in the third one.
         */
        fun getStudentIcons() = arrayListOf(
            R.drawable.consuming, R.drawable.chatannouncements,
            R.drawable.store, R.drawable.testanalysis
        )

        fun getParentIcons() = arrayListOf(
            R.drawable.consuming, R.drawable.chatannouncements,
            R.drawable.parentfees, R.drawable.testanalysis
        )
    }

}
