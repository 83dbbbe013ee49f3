package com.calteto.symposium.interfaces;

import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

/**
 * Interface with the common methods to implement from the Activity,
 * so it provides the required Event to the different Fragments
 * 
 */
public interface OnSelectedEvent {

	public Event getSelectedEvent();

	public MyEvent getSelectedMyEvent();

	public void refreshMyEvent(int eventCode);

	/**
	 * Tells the Fragments whether getSelectedMyEvent or getSelectedEvent holds the selected event.
	 */
	public boolean isMyEvent();

}
