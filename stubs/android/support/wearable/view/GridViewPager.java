/*
 * Stand-in for the wearable support library's GridViewPager (not served anywhere): shows the
 * adapter's page at the current row and column, its fragment in this view and its background
 * behind it, and builds the pages of the rows above and below ahead, as the real pager keeps them
 * ready. setCurrentItem moves to a page as a swipe would, kept within the adapter's rows and
 * columns.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
    private FragmentGridPagerAdapter mAdapter;
    private int mRow;
    private int mColumn;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        mAdapter = adapter;
        adapter.mPager = this;
        mRow = 0;
        mColumn = 0;
        showCurrentPage();
    }

    public void setCurrentItem(int row, int column) {
        mRow = row;
        mColumn = column;
        showCurrentPage();
    }

    void showCurrentPage() {
        mRow = Math.max(0, Math.min(mRow, mAdapter.getRowCount() - 1));
        mColumn = Math.max(0, Math.min(mColumn, mAdapter.getColumnCount(mRow) - 1));
        Fragment fragment = mAdapter.getFragment(mRow, mColumn);
        if (mAdapter.mFragmentManager.findFragmentById(getId()) != fragment) {
            mAdapter.mFragmentManager.beginTransaction().replace(getId(), fragment)
                    .commitAllowingStateLoss();
            mAdapter.mFragmentManager.executePendingTransactions();
        }
        setBackground(mAdapter.getBackgroundForPage(mRow, mColumn));
        for (int row = mRow - 1; row <= mRow + 1; row += 2) {
            if (row >= 0 && row < mAdapter.getRowCount() && mColumn < mAdapter.getColumnCount(row)) {
                mAdapter.getFragment(row, mColumn);
            }
        }
    }
}
