/*
 * Handles ItemTouchHelper drag gestures on the post-image grid. Dragging reorders two parallel
 * string lists in step. Releasing while the tile's bottom edge is past the top of the R.id.tv bar
 * deletes that entry from both lists. The tile whose path contains the plus-icon marker can
 * neither be dragged nor used as a drop target. A DragListener, if set, is told when a drag starts
 * and ends and each time the over-bar state flips. overDelete carries that state from onChildDraw
 * to clearView.
 */
package com.jp.n7.activity;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.jp.n7.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Drag to reorder the post's images (both lists move together; the "+" tile stays put), and drag
 * onto the bottom delete bar (R.id.tv) and release to delete.
 */
public class MyCallBack extends ItemTouchHelper.Callback {
    private final PostArticleImgAdapter adapter;
    /**
     * Must stay the same length as originImages and aligned by index; every move and removal below
     * touches both lists at the same index.
     */
    private final ArrayList<String> images;
    private final ArrayList<String> originImages;
    private DragListener dragListener;
    /**
     * True while the dragged tile is over the delete bar; it is cleared after every drop so a
     * stale value never deletes on the next one.
     */
    private boolean overDelete = false;

    public MyCallBack(PostArticleImgAdapter adapter, ArrayList<String> dragImages, ArrayList<String> originImages) {
        this.adapter = adapter;
        this.images = dragImages;
        this.originImages = originImages;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Out-of-range positions, including -1 from getAdapterPosition for a holder not bound to an
     * item, never count as the plus tile.
     */
    private boolean isPlus(RecyclerView recyclerView, int position) {
        return position >= 0 && position < images.size()
                && images.get(position).contains(recyclerView.getContext().getString(R.string.glide_plus_icon_string));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean ItemTouchHelper never selects the plus tile. Swipe flags are zero for
        // every tile, so onSwiped has no work to do.
        if (isPlus(recyclerView, viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Refusing a move onto the plus tile keeps it at its index, and the dragged tile stays
        // where it was.
        if (isPlus(recyclerView, to)) {
            return false;
        }
        // Adjacent swaps shift every item between the two positions by one, which matches
        // notifyItemMoved(from, to). Example: moving 0 to 3 on [A,B,C,D] swaps (0,1), (1,2), (2,3)
        // and gives [B,C,D,A].
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            Collections.swap(images, i, i + step);
            Collections.swap(originImages, i, i + step);
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /** Drags start from the screen's long-press handler, which skips the "+" tile. */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag starts with a listener set, the over-bar state is reset before the start is
        // announced, so the UI begins from "not over the bar".
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && dragListener != null) {
            overDelete = false;
            dragListener.deleteState(false);
            dragListener.dragState(true);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive && dragListener != null) {
            // isCurrentlyActive is false while the tile settles after release, so the state
            // recorded at the moment of release is kept for clearView.
            boolean over = isOverDeleteBar(recyclerView, viewHolder.itemView, dY);
            // Only changes are forwarded, so the listener hears about the bar edge being crossed
            // rather than about every frame.
            if (over != overDelete) {
                overDelete = over;
                dragListener.deleteState(over);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /** Whether the dragged tile's bottom edge has reached the top of the delete bar. */
    private boolean isOverDeleteBar(RecyclerView recyclerView, View itemView, float dY) {
        View bar = recyclerView.getRootView().findViewById(R.id.tv);
        // A missing, hidden or not yet measured bar never counts as reached.
        if (bar == null || bar.getVisibility() != View.VISIBLE || bar.getHeight() == 0) {
            return false;
        }
        int[] rvLocation = new int[2];
        int[] barLocation = new int[2];
        recyclerView.getLocationOnScreen(rvLocation);
        bar.getLocationOnScreen(barLocation);
        // The tile's bottom on screen is the RecyclerView's top on screen, plus the item's
        // laid-out bottom inside it, plus the drag offset. Example: RecyclerView at y=200, item
        // bottom 300 and dY 150 give 650, which reaches a bar whose top is at 600.
        return rvLocation[1] + itemView.getBottom() + dY >= barLocation[1];
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The position is range-checked because getAdapterPosition can return -1 once the holder
        // is no longer bound.
        int position = viewHolder.getAdapterPosition();
        // Deletion uses the over-bar state last recorded during the active drag, and removes the
        // same index from both lists.
        if (overDelete && position >= 0 && position < images.size()) {
            images.remove(position);
            originImages.remove(position);
            adapter.notifyItemRemoved(position);
        }
        overDelete = false;
        if (dragListener != null) {
            dragListener.dragState(false);
            // Called after any removal, so the listener sees the updated lists.
            dragListener.clearView();
        }
    }

    public interface DragListener {
        /** Whether the dragged tile is over the delete bar. */
        void deleteState(boolean isDelete);

        /** A drag started (true) or ended (false). */
        void dragState(boolean isStart);

        /** A drag ended, after any delete. */
        void clearView();
    }
}
