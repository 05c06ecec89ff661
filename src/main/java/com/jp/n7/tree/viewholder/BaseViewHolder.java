/*
 * Common base for the tree row holders. Each subclass binds an ItemData and wires its taps to the
 * shared click listener, and indent pads a row by its depth.
 */
package com.jp.n7.tree.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jp.n7.tree.interfaces.ItemDataClickListener;
import com.jp.n7.tree.model.ItemData;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(ItemData item, int position, ItemDataClickListener listener);

    /** Indents a row by its depth in the tree. */
    protected void indent(ItemData item) {
        // 20dp in pixels. At density 2.0 this is 40px, so a depth 1 row gets 80px of left padding.
        // The other three paddings are kept as they are.
        int step = (int) (20 * itemView.getResources().getDisplayMetrics().density);
        itemView.setPadding(step * (item.getTreeDepth() + 1), itemView.getPaddingTop(),
                itemView.getPaddingRight(), itemView.getPaddingBottom());
    }
}
