/*
 * Callback contract for parties told whether a newer app version exists.
 */
package com.zenvaria.pattern;

public interface MyObserver {

	public void update(boolean hasNewVersion);
}
