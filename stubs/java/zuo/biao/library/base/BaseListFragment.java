// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): a fragment around the list view lvBaseList and its adapter.
package zuo.biao.library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import java.util.List;

import zuo.biao.library.R;
import zuo.biao.library.interfaces.AdapterCallBack;

public abstract class BaseListFragment<T, LV extends AbsListView, A extends ListAdapter> extends BaseFragment {

	protected LV lvBaseList;
	protected A adapter;
	protected List<T> list;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResID) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(layoutResID);
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		lvBaseList = (LV) findViewById(R.id.lvBaseList);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
	}

	public abstract void setList(List<T> list);

	/**第一次创建并设置 adapter，之后每次刷新*/
	public void setList(AdapterCallBack<A> callBack) {
		if (adapter == null) {
			adapter = callBack.createAdapter();
			lvBaseList.setAdapter(adapter);
		}
		callBack.refreshAdapter();
	}

	public abstract void getListAsync(int page);

	/**加载第一页*/
	public void onRefresh() {
		getListAsync(1);
	}
}
