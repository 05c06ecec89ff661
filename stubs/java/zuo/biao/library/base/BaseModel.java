// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): base of the JSON models.
package zuo.biao.library.base;

public abstract class BaseModel {
	protected abstract boolean isCorrect();
}
