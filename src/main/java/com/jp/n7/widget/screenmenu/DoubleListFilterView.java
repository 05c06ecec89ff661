/*
 * Shows a two-column picker: a left list of parent entries and a right list of the children of the
 * selected parent, both drawn by TextAdapter. Children and their image paths are looked up by
 * parent index in two sparse arrays, and the right adapter keeps one list object whose contents
 * are swapped when a parent is clicked. Clicking a child, or a parent with no children, updates
 * the display text and reports it with the positions to the OnSelectListener.
 */
package com.jp.n7.widget.screenmenu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jp.n7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 双菜单列表筛选界面(有序)
 */
public class DoubleListFilterView extends LinearLayout implements ExpandMenuView.ViewBaseAction {

    private ListView view_listView_super;
    private ListView view_listView_child;
    private TextAdapter superListAdapter;
    private TextAdapter childListAdapter;
    private List<String> superItemDatas = new ArrayList<String>();
    /**
     * Keyed by parent position; a missing key means that parent has no children and is handled
     * like an empty child list.
     */
    private SparseArray<List<String>> allChildItemDatas = new SparseArray<List<String>>();
    /**
     * The child adapter is built over this same list object, so it must be changed in place with
     * clear and addAll, never reassigned, or the adapter keeps drawing the old list.
     */
    private List<String> childItemDatas = new ArrayList<String>();
    private SparseArray<List<String>> allChildItemImage = new SparseArray<List<String>>();
    private List<String> childItemImage = new ArrayList<String>();
    private int superPosition = 0;//父类选中的位置
    private int childPosition = 0;//子类选中的位置
    private String showStr = "";//选中后显示的内容

    private OnSelectListener mOnSelectListener;

    /**
     * @param context
     * @param showStr          最开始显示的字符
     * @param superItemDatas   父类列表
     * @param allChildItemDatas 所有子类列表（每个坐标所对应的是一个子类列表
     * @param defPos           父类默认选中位置
     * @param defPosChild      子类默认选中位置
     * @param allChildItemImage 所有子类图片列表（每个坐标所对应的是一个子类列表）
     */
    public DoubleListFilterView(Context context, String showStr,
                                ArrayList<String> superItemDatas,
                                SparseArray<List<String>> allChildItemDatas,
                                int defPos,
                                int defPosChild,
                                SparseArray<List<String>> allChildItemImage) {
        super(context);

        this.superItemDatas = superItemDatas;
        this.allChildItemDatas = allChildItemDatas;
        this.showStr = showStr;
        this.superPosition = defPos;
        this.childPosition = defPosChild;
        this.allChildItemImage = allChildItemImage;

        init(context);
    }


    //初始化父子列表
    private void init(Context context) {
        // Inflating with this view as root and attach set to true places the layout's two
        // ListViews inside this LinearLayout, so findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.view_filter_list_double, this, true);

        view_listView_super = (ListView) findViewById(R.id.view_listView_main);
        view_listView_child = (ListView) findViewById(R.id.view_listView_child);

        //默认为父类关键词
        superListAdapter = new TextAdapter(context, superItemDatas, true);
        superListAdapter.setBgcolor(context.getResources().getColor(R.color.gray_slight));
        superListAdapter.setSelectedPosition(superPosition);
        view_listView_super.setAdapter(superListAdapter);
        // Clicks arrive only after init returns, so childListAdapter, assigned further down, is
        // set by the time this listener uses it.
        superListAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored before the bounds check: with child lists for 3 parents, clicking parent
                // 3 changes superPosition but not the highlight, text or child list.
                superPosition = position;
                if(position < allChildItemDatas.size()) {
                    showStr = superItemDatas.get(position);
                    superListAdapter.setSelectedPosition(position);
                    //改变子列表东西
                    childItemDatas.clear();
                    childItemImage.clear();
                    if (allChildItemDatas.get(position) != null) {
                        childItemDatas.addAll(allChildItemDatas.get(position));
                    }
                    if (allChildItemImage.get(position) != null) {
                        childItemImage.addAll(allChildItemImage.get(position));
                    }
                    childListAdapter.notifyDataSetChanged();

                    // Only a parent without children is a final choice; it is reported with the
                    // clicked parent index in both position arguments.
                    if (childItemDatas.size() == 0 && mOnSelectListener != null) {
                        mOnSelectListener.getValue(showStr, superPosition, position);
                    }
                }
            }
        });
        // Loads the default parent's children; if that parent is out of range or has no entry, the
        // right list starts empty and no images are loaded.
        if( superPosition < allChildItemDatas.size() && allChildItemDatas.get(superPosition) != null) {
            childItemDatas.addAll(allChildItemDatas.get(superPosition));
            if (allChildItemImage.get(superPosition) != null) {
                childItemImage.addAll(allChildItemImage.get(superPosition));
            }
        }
        // The false flag means child rows get no white highlight, though childPosition is still
        // used for scrolling.
        childListAdapter = new TextAdapter(context, childItemDatas, false, childItemImage);
        childListAdapter.setSelectedPosition(childPosition);
        view_listView_child.setAdapter(childListAdapter);
        childListAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                childPosition = position;
                showStr = childItemDatas.get(position);
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(showStr, superPosition, position);
                }
            }
        });
        // If the default child exists its text replaces the constructor's showStr; otherwise the
        // given starting text stays.
        if(childPosition < childItemDatas.size()){
            showStr = childItemDatas.get(childPosition);
        }

        setDefSelected();//设置默认选择项
    }



    //设置默认选择项
    public void setDefSelected(){
        // Only scrolls each list so the selected row is in view; the highlight comes from the
        // adapters.
        view_listView_super.setSelection(superPosition);
        view_listView_child.setSelection(childPosition);
    }

    public String getShowText() {
        return showStr;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void getValue(String showText, int superPosition, int childPosition);
    }

    @Override
    public void showMenu() {

    }

    @Override
    public void hideMenu() {

    }

}
