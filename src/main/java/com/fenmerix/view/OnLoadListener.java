/*
 * Callback interface with a single no-argument method, onLoad.
 */
package com.fenmerix.view;

public interface OnLoadListener {
	public void onLoad();
}
