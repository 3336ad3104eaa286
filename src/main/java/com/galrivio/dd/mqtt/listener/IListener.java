package com.galrivio.dd.mqtt.listener;

import java.beans.PropertyChangeListener;

/**
 * Interface IListener. Interface providing all the method to be implemented by
 * listener threads
 */
public interface IListener {

	/**
	 * This method is used to startListent thread
	 */
	void startListening();

	/**
	 * This method is used to stopListening thread
	 */
	void stopListening();

	/**
	 * This method is used to pauseListening thread
	 */
	void pauseListening();

	/**
	 * This method is used to resumeListening thread
	 */
	void resumeListening();

	/**
	 * This method is used to addPropertyChangeListener thread
	 */
	void addPropertyChangeListener(PropertyChangeListener pcl);

	/**
	 * This method is used to removePropertyChangeListener thread
	 */
	void removePropertyChangeListener(PropertyChangeListener pcl);

	/**
	 * This method is responsible for access the data based on request
	 */
	void accessData();

}
