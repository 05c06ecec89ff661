/*
 * Binds a leaf row: it indents the row by depth, shows its text, and passes a tap anywhere on the
 * row to listener.onClick.
 */
package com.jp.n7.tree.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jp.n7.R;
import com.jp.n7.tree.interfaces.ItemDataClickListener;
import com.jp.n7.tree.model.ItemData;

/** A leaf row: a tap opens its list. */
public class ChildViewHolder extends BaseViewHolder {
    private final TextView tvText;

    public ChildViewHolder(View itemView) {
        super(itemView);
        tvText = (TextView) itemView.findViewById(R.id.tv_text);
    }

    @Override
    public void bindView(final ItemData item, int position, final ItemDataClickListener listener) {
        indent(item);
        tvText.setText(item.getText());
        // A new click listener is set on each bind and replaces the one from the previous item. A
        // recycled view therefore reports the item it shows now.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(item);
            }
        });
    }
}
