/*
 * Extends the store-finished callback with setters that receive an Event and a MyEvent.
 */
package com.calteto.symposium.service;

import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

public interface StoreEventListener extends StoreDataListener {
	public void setEvent(Event event);
	public void setMyEvent(MyEvent myEvent);

}
