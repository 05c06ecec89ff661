package com.jp.n7.widget.screenmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * 单列表筛选界面: one list of items (with optional icons); a tap reports the item's text and index.
 */
public class SingleListFilterView extends LinearLayout implements ExpandMenuView.ViewBaseAction {

    private OnSelectListener mOnSelectListener;

    /**
     * Without icons.
     */
    public SingleListFilterView(Context context, List<String> items, String showText) {
        this(context, items, showText, null);
    }

    /**
     * @param showText  not shown: the tab strip carries the titles
     * @param imageUrls icons by item index, or null for none
     */
    public SingleListFilterView(Context context, final List<String> items, String showText, List<String> imageUrls) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        // The adapter holds the same list used below, so position indexes items directly.
        TextAdapter adapter = new TextAdapter(context, items, true, imageUrls);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mOnSelectListener != null) {
                    // Reports the item text and index. A tap without a listener is ignored.
                    mOnSelectListener.getValue(items.get(position), position);
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void getValue(String showText, int position);
    }

    /**
     * This panel keeps no state that needs setup when shown or cleanup when hidden.
     */
    @Override
    public void showMenu() {
    }

    @Override
    public void hideMenu() {
    }
}
