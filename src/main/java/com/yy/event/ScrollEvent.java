/*
 * Value object that holds the current and previous screen numbers of a finished scroll.
 */
package com.yy.event;

public class ScrollEvent {
	public int curScreen;
	public int lastScreen;
	public ScrollEvent(int curScreen,int lastScreen){
		this.curScreen = curScreen;
		this.lastScreen = lastScreen;
	}
}
