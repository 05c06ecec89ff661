// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): bottom tabs, each showing its fragment in the container.
package zuo.biao.library.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public abstract class BaseBottomTabActivity extends BaseActivity {

	/**切换前的检查：onStartCheck 返回 false 时不切换，改调 onEndCheck*/
	public interface ClickListener {
		boolean onStartCheck(int position);
		void onEndCheck(int position);
	}

	protected View[] vTabClickViews;
	/**[k][i]：第 i 个 tab 的第 k 个要显示选中状态的 View*/
	protected View[][] vTabSelectViews;
	protected int currentPosition = 0;
	private Fragment[] fragments;
	private ClickListener clickListener;

	protected abstract int[] getTabClickIds();

	protected abstract int[][] getTabSelectIds();

	public abstract int getFragmentContainerResId();

	/**可返回 null*/
	protected abstract Fragment getFragment(int position);

	protected abstract void selectTab(int position);

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**布局里写好的 tab（id 为 null 时由子类调 setMenuView）*/
	@Override
	public void initView() {
		super.initView();
		int[] clickIds = getTabClickIds();
		int[][] selectIds = getTabSelectIds();
		if (clickIds != null) {
			View[] clickViews = new View[clickIds.length];
			View[][] selectViews = new View[selectIds == null ? 0 : selectIds.length][clickIds.length];
			for (int i = 0; i < clickIds.length; i++) {
				clickViews[i] = findViewById(clickIds[i]);
				for (int k = 0; k < selectViews.length; k++) {
					selectViews[k][i] = findViewById(selectIds[k][i]);
				}
			}
			setMenuView(clickViews, selectViews);
		}
	}

	/**设置（或重设）tab，之前的 fragment 全部移除，显示第一个 tab*/
	public void setMenuView(View[] tabClickViews, View[][] tabSelectViews) {
		vTabClickViews = tabClickViews;
		vTabSelectViews = tabSelectViews;
		if (fragments != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					transaction.remove(fragment);
				}
			}
			transaction.commitAllowingStateLoss();
		}
		fragments = new Fragment[tabClickViews.length];
		for (int i = 0; i < tabClickViews.length; i++) {
			final int position = i;
			tabClickViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null && !clickListener.onStartCheck(position)) {
						clickListener.onEndCheck(position);
						return;
					}
					selectFragment(position);
				}
			});
		}
		selectFragment(0);
	}

	/**选中 tab 并显示其 fragment（缓存，第一次用 getFragment 创建）*/
	public Fragment selectFragment(int position) {
		currentPosition = position;
		if (vTabSelectViews != null) {
			for (View[] views : vTabSelectViews) {
				for (int i = 0; i < views.length; i++) {
					if (views[i] != null) {
						views[i].setSelected(i == position);
					}
				}
			}
		}
		selectTab(position);
		boolean isNew = fragments[position] == null;
		if (isNew) {
			fragments[position] = getFragment(position);
		}
		Fragment fragment = fragments[position];
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment other : fragments) {
			if (other != null && other != fragment) {
				transaction.hide(other);
			}
		}
		if (fragment != null) {
			if (isNew) {
				transaction.add(getFragmentContainerResId(), fragment);
			} else {
				transaction.show(fragment);
			}
		}
		transaction.commitAllowingStateLoss();
		return fragment;
	}
}
