package co.valmera.app.ui.common.utils.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a tabbed screen: a fragment each, with its title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * The page a ViewPager with id pagerId already holds at position, if the fragment manager has
     * made it.
     */
    @Nullable
    public static Fragment findFragment(FragmentManager fragmentManager, int pagerId, int position) {
        return fragmentManager.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    /**
     * A page whose title was given ahead of it (addTitle) keeps that title; else it has none.
     */
    public void addFragment(Fragment fragment) {
        if (titles.size() > fragments.size()) {
            fragments.add(fragment);
            notifyDataSetChanged();
            return;
        }
        addFragment(fragment, "");
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title == null ? "" : title);
        notifyDataSetChanged();
    }

    /**
     * The position of the page with that title, or -1.
     */
    public int getTabPosition(String title) {
        return titles.indexOf(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * A page's title given ahead of its fragment (free resources): titles added so come first.
     */
    public void addTitle(String title) {
        titles.add(title);
    }

    // Lists area: finding a page again by its title's tag

    /**
     * The page a ViewPager with id pagerId already holds under a tag from makeFragmentTag.
     */
    @Nullable
    public static Fragment findFragment(FragmentManager fragmentManager, int pagerId, String tag) {
        return fragmentManager.findFragmentByTag("android:switcher:" + pagerId + ":" + tag);
    }

    /**
     * The tag part of the page titled so: its position, or the next one while it isn't added yet.
     */
    public String makeFragmentTag(String title) {
        int position = titles.indexOf(title);
        return String.valueOf(position < 0 ? titles.size() : position);
    }

    // home screens: the same lookups under the names the three homes use

    @Nullable
    public static Fragment findExistingFragment(FragmentManager fragmentManager, int pagerId, int position) {
        return findFragment(fragmentManager, pagerId, position);
    }

    public int indexOf(String title) {
        return getTabPosition(title);
    }

    public int getTabTag(String title) {
        return getTabPosition(title);
    }

    // Profile

    /**
     * Adds a page with its title.
     */
    public void addTab(Fragment fragment, String title) {
        addFragment(fragment, title);
    }
}
