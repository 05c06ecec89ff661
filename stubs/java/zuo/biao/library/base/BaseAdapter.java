// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): list adapter base holding the Activity, inflater and list.
package zuo.biao.library.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	public Activity context;
	public LayoutInflater inflater;
	public List<T> list;

	public BaseAdapter(Activity context) {
		this.context = context;
		this.inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**子类填好 convertView 后调用，返回该 convertView*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
