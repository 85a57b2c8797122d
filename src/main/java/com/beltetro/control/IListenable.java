/*
 * Contract for objects that keep change listeners; handle() is where an implementer calls
 * doHandleChanging on them.
 */
package com.beltetro.control;

public interface IListenable {
	void addValueChangeListener(IValueChangeListener listener);
	void removeValueChangeListener(IValueChangeListener listener);	
	void handle();
	public static interface IValueChangeListener {
		void doHandleChanging();
	}
}
