// Replacement for the maker's connection library: a data collector that runs in its own thread
// and reports new data to property change listeners.
package com.galrivio.ap.components.connection.utils;

import java.beans.PropertyChangeListener;

public interface IPoller extends Runnable {

	void startPolling();

	void stopPolling();

	void pausePolling();

	void resumePolling();

	void addPropertyChangeListener(PropertyChangeListener listener);
}
