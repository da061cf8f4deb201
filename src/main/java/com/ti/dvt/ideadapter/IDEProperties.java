package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.EventListener;

/*
 * This class is the container of the the environment or customized properties
 * users set up in their IDE. "IDEProperties" gets to these values via
 * the reference to IIDEAdapter object.  
 * This class also allows the hosted tools to register listeners for event 
 * notification when these property values change.  
 */
public class IDEProperties {
	
	// All the supported properties
	
	/*
	 * Name of the property holding the continuous refresh interval of graph views.
	 */
	static public String IDEPROPERTY_CONTINUOUS_REFRESH_GRAPH_VIEWS = "Continuous Refresh Interval";
	
	/**
	 * Can be null, in which case both getters return -1 instead of asking an adapter.
	 */
	private IIDEAdapter m_ideAdapter;
	
	public IDEProperties(IIDEAdapter ideAdapter) {
		m_ideAdapter = ideAdapter;
	}
	
	// @param property IDEProperty variable is the index that retrieves the properties.
	public int getInt(String property) {
		// With no adapter the result is -1, the same value the adapter reports for an unknown
		// property, so callers cannot tell the two cases apart.
		if (m_ideAdapter != null) {
			return m_ideAdapter.getIntProperty(property); // via IIDEAdapter interface
		}
		return -1;
	}
	
	// @param property IDEProperty variable is the index that retrieves the properties.
	public long getLong(String property) {
		if (m_ideAdapter != null) {
			return m_ideAdapter.getLongProperty(property); // via IIDEAdapter interface
		}
		return -1;
	}
	
	/*
	 * IIDEAdapter keeps all the properties; it will call this method to 
	 * notify event listeners when a property value is changed.
	 */
	public void propertyChange( String property, Object newValue ) {		
		fireEvent(property, newValue);
	}
	
	//
	// IIDEPropertyEventListener and event handling code
	//
	
	/*
	 * Interface class to be implemented by any class interested in 
	 * the change of property value.
	 * Implementation of this class needs to be registered to listen 
	 * to events with the "addEventListener(this)" to be called,
	 * and need to be "removeEventListener(this)" when it is no longer need to be notified. 
	 */
	public interface IIDEPropertyEventListener extends EventListener {

		/*
		 * This method is called every time the correspondent property value is changed. 
		 */ 
		void onIDEPropertyChangeEvent(String property, Object newValue);
		
	}

	/**
	 * Listeners are kept in registration order and notified in that order; the same listener added
	 * twice is notified twice.
	 */
	private ArrayList<IIDEPropertyEventListener> eventListeners = new ArrayList<IIDEPropertyEventListener>();
	/**
	 * Set only while fireEvent runs, so removals requested from inside a callback are deferred
	 * instead of changing the list being iterated.
	 */
	private boolean eventFiring = false;
	/**
	 * Listeners removed during a callback; they are skipped for the rest of that event and dropped
	 * from eventListeners once it finishes.
	 */
	private ArrayList<IIDEPropertyEventListener> eventListenersToRemove = new ArrayList<IIDEPropertyEventListener>();

	// add event listener
	public void addEventListener( IIDEPropertyEventListener listener ) {
		// Null listeners are ignored so fireEvent never has to check for them.
		if ( listener == null ) {
			return;
		}
		eventListeners.add(listener);
	}

	// remove event listener
	public void removeEventListener( IIDEPropertyEventListener listener ) {
		// Removing directly while the index loop in fireEvent runs would shift later listeners
		// down and make the loop skip one.
		if ( !eventFiring ) {
			eventListeners.remove( listener );
		} else {
			eventListenersToRemove.add( listener );
		}
	}

	// fire event
	protected void fireEvent( String property, Object newValue ) 
	{
		eventFiring = true;
		// The size is re-read each pass, so a listener added during a callback is notified in this
		// same event.
		for (int i = 0; i < eventListeners.size(); i++) 
		{
			IIDEPropertyEventListener listener = eventListeners.get(i);
			// if not scheduled to be removed:
			if ( !eventListenersToRemove.contains( listener ) ) {
				// A failing listener is reported and skipped so the remaining listeners still get
				// the event.
				try {
					// fire event:
					listener.onIDEPropertyChangeEvent(
						property, newValue);
				} catch (Exception e) {
					// If an event listener crashes, we don't want to crash or impact
					// other tools, just log an error message
					System.out.println("ERROR! An IIDEPropertyEventListener threw unhandled exception!");
					e.printStackTrace();
				}
			}
		}
		// Cleared before the removal pass so later removeEventListener calls act on the list
		// directly. If the flag stayed true and a listener threw an Error, which this catch does
		// not handle, later removals would only be queued.
		eventFiring = false;
		// remove all schedule-to-be-removed listeners:
		while (eventListenersToRemove.size() > 0) {
			// ArrayList.remove takes out only the first matching entry, so a listener added twice
			// stays registered once.
			IIDEPropertyEventListener listener = eventListenersToRemove.remove(0);
			eventListeners.remove(listener);
		}    	
	}

}
