// Stand-in for the support-v7 ItemTouchHelper (drag only): a dragged item follows the touch, and its Callback hears the drag, the items it passes over and the release.
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class ItemTouchHelper {
    public static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8;
    public static final int ACTION_STATE_IDLE = 0, ACTION_STATE_SWIPE = 1, ACTION_STATE_DRAG = 2;

    private final Callback mCallback;
    /**
     * This Canvas is bound to nothing on screen, unlike the support library, which passes
     * onChildDraw the RecyclerView's own canvas while it draws.
     */
    private final Canvas mCanvas = new Canvas(); // handed to onChildDraw; nothing shows what is drawn on it
    private RecyclerView mRecyclerView;
    private GestureDetector mLongPress;
    private RecyclerView.ViewHolder mSelected;
    private float mDownX, mDownY, mStartLeft, mStartTop, mLeft, mTop; // last DOWN; dragged view at drag start; where it is drawn now

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView rv) {
        mRecyclerView = rv;
        mLongPress = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mCallback.isLongPressDragEnabled()) startDrag(mRecyclerView.getChildViewHolder(child));
            }
        });
        rv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownX = e.getX();
                    mDownY = e.getY();
                }
                if (mSelected == null) {
                    mLongPress.onTouchEvent(e);
                    return false;
                }
                onTouchEvent(rv, e);
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getActionMasked();
                if (mSelected == null) return;
                if (action == MotionEvent.ACTION_MOVE) drag(e.getX(), e.getY());
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) release();
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
                if (disallow) release();
            }
        });
    }

    private int dragFlags(RecyclerView.ViewHolder vh) {
        return mCallback.getMovementFlags(mRecyclerView, vh) >> 16 & 0xff;
    }

    public void startDrag(RecyclerView.ViewHolder vh) {
        if (mSelected != null || vh.itemView.getParent() != mRecyclerView || dragFlags(vh) == 0) return;
        mSelected = vh;
        mLeft = mStartLeft = vh.itemView.getLeft();
        mTop = mStartTop = vh.itemView.getTop();
        ViewParent parent = mRecyclerView.getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        mCallback.onSelectedChanged(vh, ACTION_STATE_DRAG);
    }

    private void draw(RecyclerView.ViewHolder vh, boolean active) {
        mCallback.onChildDraw(mCanvas, mRecyclerView, vh, mLeft - vh.itemView.getLeft(), mTop - vh.itemView.getTop(), ACTION_STATE_DRAG, active);
    }

    /**
     * The item follows the touch but the list never scrolls near its edges, and canDropOver and
     * onMoved are never used, unlike the support library, which auto-scrolls and consults both
     * while dragging.
     */
    private void drag(float x, float y) {
        View v = mSelected.itemView;
        int flags = dragFlags(mSelected);
        float dx = x - mDownX, dy = y - mDownY;
        if ((flags & LEFT) == 0) dx = Math.max(dx, 0);
        if ((flags & RIGHT) == 0) dx = Math.min(dx, 0);
        if ((flags & UP) == 0) dy = Math.max(dy, 0);
        if ((flags & DOWN) == 0) dy = Math.min(dy, 0);
        mLeft = mStartLeft + dx;
        mTop = mStartTop + dy;
        draw(mSelected, true);
        float cx = mLeft + v.getWidth() / 2f, cy = mTop + v.getHeight() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View t = mRecyclerView.getChildAt(i);
            if (t != v && cx >= t.getLeft() && cx < t.getRight() && cy >= t.getTop() && cy < t.getBottom()) {
                // the callback reorders its data and calls notifyItemMoved, which lays the items out again
                if (mCallback.onMove(mRecyclerView, mSelected, mRecyclerView.getChildViewHolder(t))) draw(mSelected, true);
                break;
            }
        }
    }

    /**
     * The view snaps back at once, unlike the support library, which animates it back to its place
     * before calling clearView.
     */
    private void release() {
        if (mSelected == null) return;
        RecyclerView.ViewHolder vh = mSelected;
        draw(vh, false);
        mSelected = null;
        mCallback.onSelectedChanged(null, ACTION_STATE_IDLE);
        mCallback.clearView(mRecyclerView, vh);
    }

    public abstract static class Callback {
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return dragFlags << 16 | swipeFlags << 8 | dragFlags | swipeFlags;
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        /**
         * This is never called, because only drags are handled here, while the support library
         * swipes items out when swipe flags are set.
         */
        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0);
            viewHolder.itemView.setTranslationY(0);
            viewHolder.itemView.setTranslationZ(0);
        }

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
            viewHolder.itemView.setTranslationZ(isCurrentlyActive ? 8 : 0);
        }
    }
}
