// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): support FragmentActivity base with title binding, exit animation, status bar switch and bottom drag.
package zuo.biao.library.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import zuo.biao.library.R;
import zuo.biao.library.interfaces.OnBottomDragListener;

public abstract class BaseActivity extends FragmentActivity {

	protected Activity context;
	protected LayoutInflater inflater;
	/**布局里 id 为 tvBaseTitle 的标题，没有时为 null*/
	protected TextView tvBaseTitle;
	/**finish 时的退出动画，0 为系统默认*/
	protected int exitAnim;
	/**为 true 时从左往右滑动关闭界面*/
	protected boolean canScrollClose;

	private OnBottomDragListener onBottomDragListener;
	private GestureDetector gestureDetector;

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		inflater = getLayoutInflater();
	}

	protected boolean enableSliding() {
		return true;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		tvBaseTitle = (TextView) findViewById(R.id.tvBaseTitle);
	}

	/**listener 接收屏幕底部的左右拖动*/
	public void setContentView(int layoutResID, OnBottomDragListener listener) {
		setContentView(layoutResID);
		onBottomDragListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 == null) {
						return false;
					}
					float dx = e2.getRawX() - e1.getRawX();
					if (Math.abs(dx) < 2 * Math.abs(e2.getRawY() - e1.getRawY())) {
						return false;
					}
					if (onBottomDragListener != null && e1.getRawY() > getWindow().getDecorView().getHeight() * 2 / 3) {
						onBottomDragListener.onDragBottom(dx < 0);
						return true;
					}
					if (canScrollClose && enableSliding() && dx > 0) {
						finish();
						return true;
					}
					return false;
				}
			});
		}
		boolean dragged = gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || dragged;
	}

	/**显示或隐藏状态栏*/
	public void setStatusBar(boolean show) {
		if (show) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void initView() {
	}

	public void initData() {
	}

	public void initEvent() {
	}

	/**布局里返回按钮的 onClick*/
	public void onReturnClick(View v) {
		finish();
	}

	public void showShortToast(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void finish() {
		super.finish();
		if (exitAnim != 0) {
			overridePendingTransition(0, exitAnim);
		}
	}
}
