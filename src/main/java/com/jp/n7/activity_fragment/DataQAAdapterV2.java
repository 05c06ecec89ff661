/*
 * Binds question-and-answer items into list rows for DataQAListFragmentV2 and drives text
 * selection for copying. A long press on the question or answer marks that view selected and asks
 * the fragment to show its copy popup at the view's window position; a tap on the row clears both
 * selections and hides the popup. The last long-pressed views are kept in t_title and t_content so
 * unSelectText, also called by the fragment on scroll, can clear them, and each long press calls
 * it first so only one text view stays selected.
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

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.util.StringUtil;

public class DataQAAdapterV2 extends BaseAdapter<QaData> {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String STATE_POSITION = "STATE_POSITION";
    private int imageWidth = 300;
    private ImageGridAdapter adapter;
    private DataQAListFragmentV2 fragment;

    public DataQAAdapterV2(Activity context, DataQAListFragmentV2 fragment) {
        super(context);
        this.fragment = fragment;
        // Example: a screen width of 720 gives 216.
        imageWidth = (int) (Conf.screenWidth * 0.3);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a missing or holder-less convertView is inflated; otherwise the cached child views
        // are reused.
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
        // Each bind collapses the button strip, since a recycled row may still have it open.
        holder.ll_button.setVisibility(View.GONE);
        holder.tv_title.setText(StringUtil.getTrimedString(data.getQText()));
        holder.tv_content.setText(StringUtil.getTrimedString(data.getAtext()));
        final TextView title = holder.tv_title;
        // This local shadows the content field; the listeners below use these final locals to act
        // on this row's own views.
        final TextView content = holder.tv_content;
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing the previously recorded views first keeps a single selection across all
                // rows.
                unSelectText();
                title.setSelected(true);
                // A view reference is kept, not a position, so after recycling unSelectText clears
                // whichever row that view now shows.
                t_title = title;
                // The pressed view is passed so the fragment can read its window coordinates; the
                // text is trimmed like the displayed question.
                fragment.showCopy(StringUtil.getTrimedString(data.getQText()), v);
                return false;
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                unSelectText();
                content.setSelected(true);
                t_content = content;
                fragment.showCopy(StringUtil.getTrimedString(data.getAtext()), v);
                return false;
            }
        });
        // Clears only this row's two views, not views recorded from other rows, and always hides
        // the popup.
        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setSelected(false);
                content.setSelected(false);
                fragment.hideCopy();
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
    private Dialog dialog;

    /**
     * Most recently long-pressed question and answer views; each stays null until the first long
     * press of its kind, which unSelectText checks.
     */
    private TextView t_title;
    private TextView t_content;

    /**
     * Dispatches the dialog's copy and cancel buttons by id; copy puts the content field on the
     * clipboard, and both dismiss the dialog.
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
        // Each call builds a new bottom-anchored, full-width dialog 20 pixels above the bottom
        // edge and replaces the stored reference.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(context).inflate(R.layout.share_win, null);
        tv_copy = (TextView) inflate.findViewById(R.id.tv_copy);
        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_copy.setOnClickListener(mOnClickListener);
        tv_cancel.setOnClickListener(mOnClickListener);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
    //分享、复制 end

    public void unSelectText() {
        if (t_title != null) {
            t_title.setSelected(false);
        }
        if (t_content != null) {
            t_content.setSelected(false);
        }
    }
}
