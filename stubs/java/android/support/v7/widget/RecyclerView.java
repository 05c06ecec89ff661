// Stand-in for the support-v7 RecyclerView: a ViewGroup holding one bound ViewHolder view per adapter item, placed by its LayoutManager; notify calls update the holders and re-layout, and its touches go through the OnItemTouchListeners.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private Adapter mAdapter;
    private LayoutManager mLayout;
    /**
     * Holds one holder per adapter item, each created and bound as soon as the item is added. The
     * real RecyclerView only creates holders for items on screen and recycles them.
     */
    private final List<ViewHolder> mHolders = new ArrayList<>(); // in adapter order, as are the children
    private final List<OnItemTouchListener> mTouchListeners = new ArrayList<>();
    private OnItemTouchListener mActiveListener;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.mRecyclerView = null;
        mAdapter = adapter;
        for (ViewHolder h : mHolders) h.mPosition = -1;
        mHolders.clear();
        if (adapter != null) {
            adapter.mRecyclerView = this;
            itemsInserted(0, adapter.getItemCount());
        }
        sync();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            float tx = v.getTranslationX(), ty = v.getTranslationY();
            if (x >= v.getLeft() + tx && x <= v.getRight() + tx && y >= v.getTop() + ty && y <= v.getBottom() + ty) return v;
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder h : mHolders) if (h.itemView == child) return h;
        return null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder h = getChildViewHolder(child);
        return h == null ? -1 : h.mPosition;
    }

    // ---- holders ----
    @SuppressWarnings("unchecked")
    private ViewHolder bind(ViewHolder h, int position) {
        h.mPosition = position;
        mAdapter.onBindViewHolder(h, position);
        return h;
    }

    private ViewHolder create(int position) {
        int type = mAdapter.getItemViewType(position);
        ViewHolder h = mAdapter.onCreateViewHolder(this, type);
        h.mType = type;
        return bind(h, position);
    }

    void itemsChanged(int start, int count) {
        for (int i = start; i < start + count; i++)
            mHolders.set(i, mHolders.get(i).mType == mAdapter.getItemViewType(i) ? bind(mHolders.get(i), i) : create(i));
    }

    void itemsInserted(int start, int count) {
        for (int i = start; i < start + count; i++) mHolders.add(i, create(i));
    }

    void itemsRemoved(int start, int count) {
        for (int i = 0; i < count; i++) mHolders.remove(start).mPosition = -1;
    }

    void itemMoved(int from, int to) {
        mHolders.add(to, mHolders.remove(from));
    }

    void dataSetChanged() {
        int n = mAdapter.getItemCount();
        if (mHolders.size() > n) itemsRemoved(n, mHolders.size() - n);
        itemsChanged(0, mHolders.size());
        itemsInserted(mHolders.size(), n - mHolders.size());
    }

    // makes the children the holders' views in adapter order, then lays them out again
    void sync() {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) old.add(getChildAt(i));
        detachAllViewsFromParent();
        for (int i = 0; i < mHolders.size(); i++) {
            View v = mHolders.get(i).itemView;
            mHolders.get(i).mPosition = i;
            if (old.remove(v)) attachViewToParent(v, i, v.getLayoutParams());
            else addViewInLayout(v, i, v.getLayoutParams() == null ? generateDefaultLayoutParams() : v.getLayoutParams(), true);
        }
        for (View v : old) removeDetachedView(v, false);
        requestLayout();
        invalidate();
        if (mLayout != null && isLaidOut()) mLayout.layoutItems(this, getWidth() - getPaddingLeft() - getPaddingRight(), true);
    }

    // ---- layout ----
    void measureItem(View v, int width) {
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        v.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int h = mLayout == null ? 0 : mLayout.layoutItems(this, w - getPaddingLeft() - getPaddingRight(), false);
        setMeasuredDimension(w, resolveSize(h + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout != null) mLayout.layoutItems(this, r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- touch: a listener that intercepts an event receives the rest of the gesture ----
    private boolean dispatchItemTouch(MotionEvent e, boolean intercepting) {
        int action = e.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (action == MotionEvent.ACTION_DOWN) mActiveListener = null;
        if (mActiveListener != null) {
            mActiveListener.onTouchEvent(this, e);
            if (end) mActiveListener = null;
            return true;
        }
        if (!intercepting && action == MotionEvent.ACTION_DOWN) return false; // offered in onInterceptTouchEvent already
        for (OnItemTouchListener l : mTouchListeners) {
            if (l.onInterceptTouchEvent(this, e)) {
                if (!end) mActiveListener = l;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return dispatchItemTouch(e, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        dispatchItemTouch(e, false);
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener l : mTouchListeners) l.onRequestDisallowInterceptTouchEvent(disallow);
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    /**
     * The real LayoutManager has no layoutItems. Here this single method is the whole contract,
     * called from onMeasure, onLayout and sync.
     */
    public abstract static class LayoutManager {
        // measures the children (adapter order) to the content width, places them if place is set; returns the content height
        public abstract int layoutItems(RecyclerView rv, int width, boolean place);
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        int mType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Both positions are the same field here and change at once on each notify. In the real
         * class they can differ while updates are pending.
         */
        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Each notify call rebinds, re-attaches and lays out at once. The real RecyclerView
         * applies changes on its next layout pass. With no RecyclerView attached the call is
         * dropped here, while the real Adapter still notifies its registered observers.
         */
        public final void notifyDataSetChanged() {
            if (mRecyclerView == null) return;
            mRecyclerView.dataSetChanged();
            mRecyclerView.sync();
        }

        public final void notifyItemChanged(int position) {
            if (mRecyclerView == null) return;
            mRecyclerView.itemsChanged(position, 1);
            mRecyclerView.sync();
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int start, int count) {
            if (mRecyclerView == null) return;
            mRecyclerView.itemsInserted(start, count);
            mRecyclerView.sync();
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int start, int count) {
            if (mRecyclerView == null) return;
            mRecyclerView.itemsRemoved(start, count);
            mRecyclerView.sync();
        }

        public final void notifyItemMoved(int from, int to) {
            if (mRecyclerView == null) return;
            mRecyclerView.itemMoved(from, to);
            mRecyclerView.sync();
        }
    }
}
