// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): BaseListFragment's adapter callback.
package zuo.biao.library.interfaces;

public interface AdapterCallBack<A> {
	A createAdapter();
	void refreshAdapter();
}
