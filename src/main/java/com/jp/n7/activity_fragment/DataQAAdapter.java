/*
 * Binds question-and-answer items into list rows. Each row shows the trimmed question and answer,
 * an icon toggles a hidden button strip, one strip button shares both texts through
 * WxUtil.shareText, another only hides the strip, and a long press copies both texts to the
 * clipboard. The long press also stores that text in the content field, which the copy button of
 * the bottom sheet built by showDialog puts on the clipboard again.
 */
package com.jp.n7.activity_fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jp.n7.R;
import com.jp.n7.adapter.ImageGridAdapter;
import com.jp.n7.application.Conf;
import com.jp.n7.model.QaData;
import com.jp.n7.util.WxUtil;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.util.StringUtil;

public class DataQAAdapter extends BaseAdapter<QaData> {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String STATE_POSITION = "STATE_POSITION";
    private int imageWidth = 300;
    private ImageGridAdapter adapter;

    public DataQAAdapter(Activity context) {
        super(context);
        // Example: with Conf.screenWidth at 1080 this gives 324, the cast truncating toward zero.
        imageWidth = (int) (Conf.screenWidth * 0.3);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row carries its ViewHolder as tag, so a non-null convertView skips inflation
        // and the lookups below; only a null view or one without a holder is inflated fresh.
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
        if (holder == null) {
            convertView = inflater.inflate(R.layout.cirle_qa_item, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.tv_zf = (TextView) convertView.findViewById(R.id.tv_zf);
            holder.tv_bc = (TextView) convertView.findViewById(R.id.tv_bc);
            holder.ll_button = (LinearLayout) convertView.findViewById(R.id.ll_button);
            holder.ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);
            convertView.setTag(holder);
        }

        final QaData data = getItem(position);
        final LinearLayout ll_button = holder.ll_button;
        // The strip is hidden on every bind because a recycled row may still show it open from the
        // item it displayed before.
        ll_button.setVisibility(View.GONE);
        holder.tv_title.setText(StringUtil.getTrimedString(data.getQText()));
        holder.tv_content.setText(StringUtil.getTrimedString(data.getAtext()));
        // Listeners are set again on each bind so they capture this position's data and strip, not
        // those of the item the recycled row showed earlier.
        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_button.getVisibility() == View.GONE) {
                    ll_button.setVisibility(View.VISIBLE);
                } else {
                    ll_button.setVisibility(View.GONE);
                }
            }
        });
        holder.tv_zf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_button.setVisibility(View.GONE);
                // Shares only when the adapter's list holds at least one item; the text is the
                // question, a blank line, then the answer.
                if (list.size() > 0) {
                    WxUtil.shareText(data.getQText() + "\n\n" + data.getAtext());
                }
            }
        });
        holder.tv_bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_button.setVisibility(View.GONE);
            }
        });
        holder.ll_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Kept in the content field, joined by a newline and carriage return, so a later
                // copy from the dialog reuses the last long-pressed item.
                content = data.getQText() + "\n\r" + data.getAtext();
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(content);
                Toast.makeText(context, "内容已复制", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        // The bound convertView goes to the base class's getView, whose result is returned to the
        // list.
        return super.getView(position, convertView, parent);
    }

    /**
     * 按新宽度等比计算高度，当前始终返回默认高度100
     */
    private int getImageHeight(String width, String height, int newWidth) {
        int newHight = 100;
        try {
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);
            int scaledHeight = (int) (h * ((float) newWidth / w));
        } catch (Exception e) {
        }
        return newHight;
    }

    static class ViewHolder {

        public TextView tv_title, tv_zf, tv_bc, tv_content;
        public ImageView iv_more;
        public LinearLayout ll_button;
        public LinearLayout ll_main;

    }

    //分享、复制 start
    private String content = "";
    private View inflate;
    private TextView tv_copy;
    private TextView tv_cancel;
    /**
     * Holds the dialog from the latest showDialog call; it is null before the first call, which is
     * why hideDialog checks it.
     */
    private Dialog dialog;

    /**
     * Shared by the dialog's copy and cancel buttons and dispatched by view id; copy writes
     * whatever the last long press stored in content, and both paths dismiss the dialog.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_copy:
                    //复制
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(content);
                    Toast.makeText(context, "内容已复制", Toast.LENGTH_SHORT).show();
                    hideDialog();
                    break;
                case R.id.tv_cancel:
                    hideDialog();
                    break;
            }
        }
    };

    /**
     * 隐藏弹框
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 弹出弹框
     */
    public void showDialog() {
        // A new dialog and content view are built on every call and replace the stored reference,
        // so hideDialog only reaches the newest one.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(context).inflate(R.layout.share_win, null);
        tv_copy = (TextView) inflate.findViewById(R.id.tv_copy);
        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_copy.setOnClickListener(mOnClickListener);
        tv_cancel.setOnClickListener(mOnClickListener);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // With bottom gravity the sheet sits at the bottom edge, stretched to full width, and y =
        // 20 lifts it 20 pixels above that edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
    //分享、复制 end
}
