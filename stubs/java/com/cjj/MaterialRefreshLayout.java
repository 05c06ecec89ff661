// Stand-in for MaterialRefreshLayout (com.cjj): wraps one AbsListView; pulling it down at the top refreshes,
// dragging up to its last item loads more.
package com.cjj;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar progress;
    private final float pullDistance;
    private MaterialRefreshListener listener;
    private boolean loadMore, refreshing, loadingMore, atTopOnDown, draggedUp;
    private float downY;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
        // This is a plain spinner that appears only after release, unlike the library's header,
        // which follows the finger and animates while pulling.
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    private AbsListView list() {
        // Only an AbsListView child works here, while the library takes any scrollable child view.
        return (AbsListView) getChildAt(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            atTopOnDown = !list().canScrollList(-1);
            draggedUp = false;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (ev.getY() < downY) draggedUp = true;
            if (action == MotionEvent.ACTION_UP && atTopOnDown && ev.getY() - downY > pullDistance
                    && !refreshing && listener != null) {
                refreshing = true;
                showProgress(Gravity.TOP);
                listener.onRefresh(this);
            }
            checkEnd();
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        checkEnd(); // a fling may reach the end after the finger is up
    }

    private void checkEnd() {
        AbsListView list = list();
        int count = list.getCount();
        if (draggedUp && loadMore && !loadingMore && listener != null && count > 0
                && list.getLastVisiblePosition() == count - 1) {
            loadingMore = true;
            draggedUp = false;
            showProgress(Gravity.BOTTOM);
            listener.onRefreshLoadMore(this);
        }
    }

    private void showProgress(int gravity) {
        ((LayoutParams) progress.getLayoutParams()).gravity = gravity | Gravity.CENTER_HORIZONTAL;
        progress.setVisibility(VISIBLE);
        progress.requestLayout();
    }

    public void finishRefresh() {
        if (!refreshing) return;
        refreshing = false;
        finish();
    }

    public void finishRefreshLoadMore() {
        if (!loadingMore) return;
        loadingMore = false;
        draggedUp = false; // only a new upward drag loads the next page
        finish();
    }

    private void finish() {
        if (!refreshing && !loadingMore) progress.setVisibility(GONE);
        if (listener != null) listener.onfinish();
    }
}
