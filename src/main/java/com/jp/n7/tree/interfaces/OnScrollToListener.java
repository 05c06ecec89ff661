/*
 * Callback asking the owner to scroll its list to the given row position.
 */
package com.jp.n7.tree.interfaces;

public interface OnScrollToListener {
    void scrollTo(int position);
}
