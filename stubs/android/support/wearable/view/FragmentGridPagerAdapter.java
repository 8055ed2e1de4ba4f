/*
 * Stand-in for the wearable support library's FragmentGridPagerAdapter (not served anywhere): the
 * pages of a GridViewPager as fragments of an android.app.FragmentManager, in rows and columns.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;

public abstract class FragmentGridPagerAdapter {
    final FragmentManager mFragmentManager;
    GridViewPager mPager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public Drawable getBackgroundForPage(int row, int column) {
        return null;
    }

    /** Shows the pager's current page again, as the adapter now builds it. */
    public void notifyDataSetChanged() {
        if (mPager != null) {
            mPager.showCurrentPage();
        }
    }
}
