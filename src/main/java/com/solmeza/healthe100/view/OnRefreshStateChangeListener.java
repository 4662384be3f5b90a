/*
 * Callback contract for pull-down refresh and load-more requests.
 */
package com.solmeza.healthe100.view;

public interface OnRefreshStateChangeListener {
	void pullDownRefresh();
	
	void LoadMore();
}
