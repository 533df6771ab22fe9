/*
 * Callback interface with a single method that hands its implementer an int position.
 */
package pipi.weightlimit.switchLayout;

/**
 * 当TabItem选中的时候回调方法
 */
public interface OnViewChangeListener {
	public void onViewChange(int position);
}
