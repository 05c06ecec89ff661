/*
 * Binds the header row. Only the search area responds, passing the item to listener.onSearchClick;
 * the header is neither indented nor labelled here.
 */
package com.jp.n7.tree.viewholder;

import android.view.View;

import com.jp.n7.R;
import com.jp.n7.tree.interfaces.ItemDataClickListener;
import com.jp.n7.tree.model.ItemData;

/** The header row: its search entry opens the search screen. */
public class HeadViewHolder extends BaseViewHolder {
    private final View llSearch;

    public HeadViewHolder(View itemView) {
        super(itemView);
        llSearch = itemView.findViewById(R.id.ll_search);
    }

    @Override
    public void bindView(final ItemData item, int position, final ItemDataClickListener listener) {
        // Set again on every bind, so the click always reports the current item.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchClick(item);
            }
        });
    }
}
