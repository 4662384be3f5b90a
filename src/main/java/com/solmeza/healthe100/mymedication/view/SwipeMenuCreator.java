/*
 * Callback that is given a SwipeMenu to build or configure.
 */
package com.solmeza.healthe100.mymedication.view;

public interface SwipeMenuCreator {
	public void create(SwipeMenu menu);
}
