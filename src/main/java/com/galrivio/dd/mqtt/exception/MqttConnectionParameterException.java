/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.galrivio.dd.mqtt.exception;

/**
 * Custom exception that takes a string message
 */
public class MqttConnectionParameterException extends Exception{
	
	public MqttConnectionParameterException(String message){
        super(message);
    }

}
