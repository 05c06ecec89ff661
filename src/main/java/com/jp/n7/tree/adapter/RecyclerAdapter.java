/*
 * Shows a category tree as a flat RecyclerView list that is expanded lazily. setListLibClass
 * stores the whole flat LibClass table and resets the rows to one header row of type -1. Rows of
 * type 0 (entries with sub entries) and 1 (leaves) are built only when a parent is expanded, by
 * matching each LibClass whose superClass equals the parent's ClassID. The view holders call back
 * into itemDataClickListener: expanding inserts the children right after the parent and stores
 * them on it, hiding removes its descendant rows, and clicks on category A or B open
 * FragmentActivity. The children stored on each row are what let collectChildren count the rows
 * beneath it.
 */
package com.jp.n7.tree.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jp.n7.R;
import com.jp.n7.activity_fragment.DataSearchActivity;
import com.jp.n7.activity_fragment.FragmentActivity;
import com.jp.n7.model.LibClass;
import com.jp.n7.tree.interfaces.ItemDataClickListener;
import com.jp.n7.tree.interfaces.OnScrollToListener;
import com.jp.n7.tree.model.ItemData;
import com.jp.n7.tree.viewholder.BaseViewHolder;
import com.jp.n7.tree.viewholder.ChildViewHolder;
import com.jp.n7.tree.viewholder.HeadViewHolder;
import com.jp.n7.tree.viewholder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context mContext;
    private List<ItemData> mDataSet;

    /**
     * Asked to scroll to the parent row after each expand or collapse; may be null.
     */
    private OnScrollToListener onScrollToListener;
    /**
     * Full source table for all levels; while it is null, getChildrenByPath yields an empty list.
     */
    private List<LibClass> listLibClass;

    public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
        this.onScrollToListener = onScrollToListener;
    }

    public RecyclerAdapter(Context context) {
        mContext = context;
        mDataSet = new ArrayList<>();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types follow getItemViewType: 0 gets the parent layout, 1 the child layout, and anything
        // else, including the header's -1, the head layout.
        View view=null;
        BaseViewHolder holder=null;
        // 根据view类型引入不同的布局。
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_parent, parent, false);
                holder = new ParentViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_child, parent, false);
                holder = new ChildViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.data_fragment_head, parent, false);
                holder = new HeadViewHolder(view);
                break;
        }
        return holder;
    }

    private ItemDataClickListener itemDataClickListener = new ItemDataClickListener() {
        @Override
        public void onExpandChildren(ItemData item) {
            // Children are inserted at position+1 so they appear directly below the parent. The
            // list is null only when getChildrenByPath threw; an empty list still gets stored as
            // the item's children.
            int position = getCurrentPosition(item.getUuid());
            List<ItemData> list = getChildrenByPath(item.getClassID(), item.getTreeDepth());
            if (list != null) {
                addAll(list, position + 1);
                // Recorded so that hiding can later count how many rows belong to this item.
                item.setChildren(list);
                if (onScrollToListener != null) {
                    onScrollToListener.scrollTo(position);
                }
            }
        }

        @Override
        public void onHideChildren(ItemData item) {
            int position = getCurrentPosition(item.getUuid());
            List<ItemData> list = item.getChildren();
            if (list != null) {
                // getChildrenCount counts the item itself plus all descendants, hence the minus
                // one. Example: a parent with two children, one of them expanded to three more,
                // gives 1+2+3 = 6, so 5 rows are removed starting at position+1.
                removeAll(position + 1, getChildrenCount(item) - 1);
                if (onScrollToListener != null) {
                    onScrollToListener.scrollTo(position);
                }
                // Cleared only after the removal, because the count above walks these children.
                item.setChildren(null);
            }
        }

        @Override
        public void onClick(ItemData item) {
            // Category A opens page 0 with the ClassID; B opens page 1 and also passes the title;
            // any other category does nothing.
            if(item.getClassCatg().equals("A")){
                Intent intent=new Intent(mContext, FragmentActivity.class);
                intent.putExtra("pageIndex",0);
                intent.putExtra("ClassID",item.getClassID());
                mContext.startActivity(intent);
            }else if(item.getClassCatg().equals("B")){
                Intent intent=new Intent(mContext, FragmentActivity.class);
                intent.putExtra("pageIndex",1);
                intent.putExtra("title",item.getText());
                intent.putExtra("ClassID",item.getClassID());
                mContext.startActivity(intent);
            }
        }

        @Override
        public void onSearchClick(ItemData item) {
            Intent intent=new Intent(mContext, DataSearchActivity.class);
            mContext.startActivity(intent);
        }
    };

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, final int i) {
        // 在这里对控制进行绑定，这样就是少写findViewById
        switch (getItemViewType(i)){
            // Each branch casts to the holder class that onCreateViewHolder made for the same view
            // type.
            case 0:
                ParentViewHolder parentViewHolder = (ParentViewHolder) viewHolder;
                parentViewHolder.bindView(mDataSet.get(i), i, itemDataClickListener);
                break;
            case 1:
                ChildViewHolder childViewHolder = (ChildViewHolder) viewHolder;
                childViewHolder.bindView(mDataSet.get(i), i, itemDataClickListener);
                break;
            case -1:
                HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
                headViewHolder.bindView(mDataSet.get(i), i, itemDataClickListener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    private int getChildrenCount(ItemData item) {
        List<ItemData> list = new ArrayList<>();
        collectChildren(item, list);
        return list.size();
    }

    /**
     * Pre-order walk that adds the item first and then every descendant, so the result size is one
     * more than the number of descendant rows.
     */
    private void collectChildren(ItemData item, List<ItemData> list) {
        list.add(item);
        if (item.getChildren() != null) {
            for (int i = 0; i < item.getChildren().size(); i++) {
                collectChildren(item.getChildren().get(i), list);
            }
        }
    }

    public List<ItemData> getChildrenByPath(String ParentId, int TreeDepth){
        List<ItemData> list=null;
        try {
            int iDepth=TreeDepth+1;
            list=new ArrayList<>();
            if(listLibClass!=null){
                for(int i=0;i<listLibClass.size();i++){
                    LibClass item=listLibClass.get(i);
                    // Only direct children match: an entry's superClass must equal the parent's
                    // ClassID.
                    if(item.getSuperClass().equals(ParentId)){
                        ItemData data=new ItemData();
                        data.setText(item.getTitle());
                        // Entries with sub entries become expandable type 0 rows; the rest become
                        // type 1 leaves.
                        if(item.getSubCnt()>0){
                            data.setType(0);
                        }else{
                            data.setType(1);
                        }
                        // A fresh random uuid per build lets getCurrentPosition find this exact
                        // row later.
                        data.setUuid(UUID.randomUUID().toString());
                        data.setClassCatg(item.getClassCatg());
                        data.setSuperClass(item.getSuperClass());
                        data.setImageIcon(item.getImageIcon());
                        data.setClassID(item.getClassID());
                        data.setSubCnt(item.getSubCnt());
                        // Depth is taken from the table entry, not from TreeDepth.
                        data.setTreeDepth(item.getDepth());
                        list.add(data);
                    }
                }
            }
        }catch (Exception ex){
            // Any exception yields null, which the expand handler treats as nothing to show.
            list=null;
        }
        return list;
    }

    protected void removeAll(int position, int count) {
        for (int i = 0; i < count; i++) {
            // Removing at the same index repeatedly takes each following row as the list shifts;
            // one range notification then covers them all.
            mDataSet.remove(position);
        }
        notifyItemRangeRemoved(position, count);
    }

    protected int getCurrentPosition(String uuid) {
        for (int i = 0; i < mDataSet.size(); i++) {
            // Case-insensitive match; -1 means no shown row has that uuid.
            if (uuid.equalsIgnoreCase(mDataSet.get(i).getUuid())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).getType();
    }

    public void add(ItemData item, int position) {
        mDataSet.add(position, item);
        notifyItemInserted(position);
    }

    public void addAll(List<ItemData> list, int position) {
        mDataSet.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    public void delete(int pos) {
        if (pos < 0 || pos >= mDataSet.size()) {
            return;
        }
        // An expanded parent takes its shown descendants with it; the count includes the parent
        // itself, so a parent with two visible leaves removes 3 rows.
        if (mDataSet.get(pos).getType() == 0 && mDataSet.get(pos).isExpand()) {
            // 父项及其展开的所有子孙项的数量，需在删除前取得
            int count = getChildrenCount(mDataSet.get(pos));
            for (int i = 0; i < count; i++) {
                mDataSet.remove(pos);
            }
            notifyItemRangeRemoved(pos, count);
        } else {
            mDataSet.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public List<LibClass> getListLibClass() {
        return listLibClass;
    }

    public void setListLibClass(List<LibClass> listLibClass) {
        // Drops every existing row and shows only the header; rows built from a previous table are
        // not kept.
        mDataSet.clear();
        ItemData item=new ItemData();
        item.setType(-1);
        mDataSet.add(item);
        notifyDataSetChanged();
        this.listLibClass = listLibClass;
    }

}
