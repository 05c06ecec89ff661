// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): only the item-click interface is used.
package zuo.biao.library.ui;

public class BottomMenuView {
	public interface OnBottomMenuItemClickListener {
		void onBottomMenuItemClick(int intentCode);
	}
}
