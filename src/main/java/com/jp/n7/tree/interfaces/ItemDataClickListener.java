/*
 * Callbacks a tree row sends to its owner: expand or hide a parent's children, open a leaf, or
 * open search.
 */
package com.jp.n7.tree.interfaces;

import com.jp.n7.tree.model.ItemData;

public interface ItemDataClickListener {
    void onExpandChildren(ItemData item);

    void onHideChildren(ItemData item);

    void onClick(ItemData item);

    void onSearchClick(ItemData item);
}
