/*
 * Callback that receives a step action code and a result object.
 */
package unnamed;

/**
 * 结果回调
 */
public interface OnResultListener {
	void onResult(int stepAction, Object obj);
}
