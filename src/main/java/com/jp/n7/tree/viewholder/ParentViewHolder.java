/*
 * Binds an expandable row. It indents and labels the row, shows an arrow turned 90 degrees while
 * expanded, and on a tap flips the item's expand flag before telling the listener which way it
 * went.
 */
package com.jp.n7.tree.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jp.n7.R;
import com.jp.n7.tree.interfaces.ItemDataClickListener;
import com.jp.n7.tree.model.ItemData;

/** A row with children: a tap expands or hides them. */
public class ParentViewHolder extends BaseViewHolder {
    private final TextView tvArrow;
    private final TextView tvText;

    public ParentViewHolder(View itemView) {
        super(itemView);
        tvArrow = (TextView) itemView.findViewById(R.id.tv_arrow);
        tvText = (TextView) itemView.findViewById(R.id.tv_text);
    }

    @Override
    public void bindView(final ItemData item, int position, final ItemDataClickListener listener) {
        indent(item);
        tvText.setText(item.getText());
        // Set on every bind, because a recycled view keeps the rotation of the item it last
        // showed.
        tvArrow.setRotation(item.isExpand() ? 90 : 0);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first so that the arrow and the branch below both use the
                // new state. A collapsed row becomes expanded, and then onExpandChildren is
                // called.
                item.setExpand(!item.isExpand());
                tvArrow.setRotation(item.isExpand() ? 90 : 0);
                if (item.isExpand()) {
                    listener.onExpandChildren(item);
                } else {
                    listener.onHideChildren(item);
                }
            }
        });
    }
}
