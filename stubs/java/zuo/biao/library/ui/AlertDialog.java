// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): a plain dialog with title, message and positive/negative buttons, built in code.
package zuo.biao.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends Dialog {

	public interface OnDialogButtonClickListener {
		void onDialogButtonClick(int requestCode, boolean isPositive);
	}

	public AlertDialog(Context context, String title, String message, boolean showNegativeButton
			, final int requestCode, final OnDialogButtonClickListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = getContext(); // the dialog's theme, so the text is drawn for its window's background
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(18);
		TextView tvMessage = new TextView(context);
		tvMessage.setText(message);
		tvMessage.setPadding(0, pad, 0, pad);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		root.addView(tvTitle);
		root.addView(tvMessage);
		root.addView(buttons);
		String[] texts = {"取消", "确定"};
		for (int i = showNegativeButton ? 0 : 1; i < 2; i++) {
			final boolean isPositive = i == 1;
			Button button = new Button(context);
			button.setText(texts[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onDialogButtonClick(requestCode, isPositive);
					}
				}
			});
			buttons.addView(button);
		}
		setContentView(root);
	}
}
