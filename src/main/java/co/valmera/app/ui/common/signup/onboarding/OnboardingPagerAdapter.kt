/*
 * Backs a ViewPager with one centred ImageView per drawable id, in list order. Each page is built
 * only when the pager asks for it, added to the container, and removed again when the pager drops
 * it.
 */
package co.valmera.app.ui.common.signup.onboarding

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * One onboarding page a picture.
 */
class OnboardingPagerAdapter(private val context: Context, private val drawableIds: List<Int>) : PagerAdapter() {

    override fun getCount(): Int = drawableIds.size

    /**
     * The page key that instantiateItem returns is the ImageView itself, so this identity check
     * matches each page to its view.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.setImageResource(drawableIds[position])
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
