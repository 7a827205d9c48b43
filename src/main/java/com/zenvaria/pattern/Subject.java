/*
 * Contract for a source that keeps observers and pushes its state to them.
 */
package com.zenvaria.pattern;

public interface Subject {

	public void registerObserver(MyObserver o);
	
	public void removeObserver(MyObserver o);
	
	public void notifyObservers();
}
