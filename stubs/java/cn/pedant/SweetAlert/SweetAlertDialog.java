// Stand-in for this code's fork of SweetAlertDialog (cn.pedant.SweetAlert): a plain Dialog with title, spinner and two buttons.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView title;
    private final Button confirm;
    private final Button cancel;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        // Only the progress type adds anything here, and the other types get no icon, unlike the
        // library, which shows an error, success, warning or custom image.
        if (alertType == PROGRESS_TYPE) root.addView(new ProgressBar(context));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.DKGRAY);
        title.setPadding(0, pad, 0, pad);
        root.addView(title);
        LinearLayout buttons = new LinearLayout(context);
        cancel = addButton(buttons, Color.DKGRAY);
        confirm = addButton(buttons, Color.rgb(0x15, 0x65, 0xC0));
        root.addView(buttons);
        setContentView(root);
        cancel.setOnClickListener(v -> click(cancelListener));
        confirm.setOnClickListener(v -> click(confirmListener));
    }

    private static Button addButton(LinearLayout parent, int color) {
        Button b = new Button(parent.getContext());
        b.setBackgroundColor(color);
        b.setTextColor(Color.WHITE);
        b.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(8, 0, 8, 0);
        parent.addView(b, lp);
        return b;
    }

    private void click(OnSweetClickListener l) {
        if (l != null) l.onClick(this);
        else dismiss();
    }

    public SweetAlertDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    /** true dims the screen behind the dialog, false leaves it clear. */
    public SweetAlertDialog setBackground(boolean dim) {
        getWindow().setDimAmount(dim ? 0.5f : 0f);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancel.setText(text);
        cancel.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirm.setText(text);
        confirm.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener l) {
        cancelListener = l;
        cancel.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener l) {
        confirmListener = l;
        confirm.setVisibility(View.VISIBLE);
        return this;
    }

    /** Dismisses through the window's exit animation. */
    public void dismissWithAnimation() {
        // This is a plain dismiss that relies on the window's dialog animation, unlike the
        // library, which plays its own exit animation first.
        dismiss();
    }
}
