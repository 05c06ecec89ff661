/*
 * Turns a list of strings into tappable rows with a text label and an optional image loaded from a
 * path. Each row's position is stored as its view tag, and one shared click listener reads it back
 * to update the selected index and forward the click to the OnItemClickListener. When selection
 * display is on, the selected row is white and the others take the preset background color.
 */
package com.jp.n7.widget.screenmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jp.n7.R;

import java.util.List;

import zuo.biao.library.util.ImageLoaderUtil;

/**
 * PopMenu中的条目适配器
 */
public class TextAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private List<String> mListData;
    private List<String> listImage;
    private OnItemClickListener mOnItemClickListener;
    private View.OnClickListener onClickListener;
    /**
     * While this stays -1, clicks are forwarded but never tracked as a selection.
     */
    private int selectedPos = -1;// 选中的位置
    /**
     * 0 means unset, so getView leaves the row's background alone.
     */
    private int bgcolor = 0;//背景色
    private boolean mIsSelectedShow = false;//是否选中项显示不同
    private boolean mIsSelectedShow2 = false;//是否选中项显示不同
    public TextAdapter(Context context, List<String> listData , boolean isSelectedShow) {
        // Resource id 0 is passed because getView inflates its own row layout instead of
        // ArrayAdapter's default one.
        super(context, 0, listData);
        this.mContext = context;
        this.mListData = listData;
        this.mIsSelectedShow = isSelectedShow;
        init();
    }

    public TextAdapter(Context context, List<String> listData , boolean isSelectedShow, List<String> listImage) {
        super(context, 0, listData);
        this.mContext = context;
        this.mListData = listData;
        this.mIsSelectedShow = isSelectedShow;
        this.listImage = listImage;
        init();
    }

    private void init(){
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection follows clicks only once a position has been set through
                // setSelectedPosition.
                if(selectedPos != -1) {
                    selectedPos = (int) v.getTag();
                    setSelectedPosition(selectedPos);
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, (int) v.getTag());
                }
            }
        };
    }

    // 设置选中的position,并通知列表刷新
    public void setSelectedPosition(int pos) {
        // Out-of-range positions are ignored and the old selection stays; with 4 items, pos 4
        // changes nothing.
        if(null != mListData && pos<mListData.size()) {
            selectedPos = pos;
            notifyDataSetChanged();
        }
    }
    // 设置选中的position,不通知列表刷新
    public void setSelectedPositionNoNotify(int pos) {
            // No bounds check and no redraw; the caller has to refresh the list.
            selectedPos = pos;
    }

    // 获取选中的position
    public int getSelectedPosition() {
        // Gives -1 when the stored index no longer fits, e.g. index 3 selected after the data
        // shrank from 5 items to 2.
        return null != mListData && selectedPos < mListData.size()  ? selectedPos : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate( R.layout.item_pop_content, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.item_textView_popItem);
        ImageView item_image = (ImageView)convertView.findViewById(R.id.item_image);
        if(bgcolor != 0){
            convertView.setBackgroundColor(bgcolor);
        }
        // The click listener reads this tag back as the clicked position.
        convertView.setTag(position);
        String mString = "";
        if(null != mListData && position< mListData.size()) {
            mString = mListData.get(position);
        }
        textView.setText(mString);
        // GONE removes the image area when no image list was given; INVISIBLE keeps rows aligned
        // when the list exists but this row has no path.
        if( listImage!=null) {
            if (position < listImage.size()) {
                String imagePath = listImage.get(position);
                if (imagePath != null && !imagePath.equals("")) {
                    ImageLoaderUtil.loadImage(item_image, imagePath);
                    item_image.setVisibility(View.VISIBLE);
                } else {
                    item_image.setVisibility(View.INVISIBLE);
                }
            } else {
                // 没有图片项的行同样留出位置，复用的行不再显示别项的图片
                item_image.setVisibility(View.INVISIBLE);
            }
        }else {
            item_image.setVisibility(View.GONE);
        }



        convertView.setOnClickListener(onClickListener);
        // Resetting to bgcolor first clears the white left on a recycled row that was selected
        // earlier; only the selected row then turns white.
        if (mIsSelectedShow) {
            if(bgcolor != 0) {
                convertView.setBackgroundColor(bgcolor);
            }
            if (position == selectedPos) {
                convertView.setBackgroundColor(Color.WHITE);
            }
        }
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }


    public int getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(int bgcolor) {
        this.bgcolor = bgcolor;
    }

    public boolean ismIsSelectedShow2() {
        return mIsSelectedShow2;
    }

    public void setmIsSelectedShow2(boolean mIsSelectedShow2) {
        this.mIsSelectedShow2 = mIsSelectedShow2;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
