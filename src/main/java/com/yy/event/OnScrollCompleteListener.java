/*
 * Callback interface that is handed a ScrollEvent once a scroll has finished.
 */
package com.yy.event;

public interface OnScrollCompleteListener {
	public abstract void onScrollComplete(ScrollEvent event);

}
