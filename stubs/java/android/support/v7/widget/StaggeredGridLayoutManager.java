// Stand-in for the support-v7 StaggeredGridLayoutManager (vertical only): spanCount equal columns, each item going under the shortest column.
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;
    private final int mSpanCount;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        // The orientation argument is ignored, so items always stack in vertical columns, unlike
        // the support library, which can also lay items out horizontally.
        mSpanCount = spanCount;
    }

    @Override
    public int layoutItems(RecyclerView rv, int width, boolean place) {
        int colWidth = width / mSpanCount, height = 0;
        int[] bottoms = new int[mSpanCount];
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            int c = 0;
            for (int k = 1; k < mSpanCount; k++) if (bottoms[k] < bottoms[c]) c = k;
            rv.measureItem(v, colWidth);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            int left = rv.getPaddingLeft() + c * colWidth + lp.leftMargin, top = rv.getPaddingTop() + bottoms[c] + lp.topMargin;
            if (place) v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
            bottoms[c] += lp.topMargin + v.getMeasuredHeight() + lp.bottomMargin;
            height = Math.max(height, bottoms[c]);
        }
        return height;
    }
}
