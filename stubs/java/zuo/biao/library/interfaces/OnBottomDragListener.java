// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): a horizontal drag along the bottom of the screen.
package zuo.biao.library.interfaces;

public interface OnBottomDragListener {
	void onDragBottom(boolean rightToLeft);
}
