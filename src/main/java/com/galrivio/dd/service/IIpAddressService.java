/*
 * Declares a lookup of this server's IP address as a string, which may raise SocketException.
 */
package com.galrivio.dd.service;

import java.net.SocketException;

public interface IIpAddressService {
    public String getLocalIpAddress() throws SocketException;
}
