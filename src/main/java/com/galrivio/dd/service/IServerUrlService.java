/*
 * Declares building a server URL for a given host, which may raise SocketException.
 */
package com.galrivio.dd.service;

import java.net.SocketException;

public interface IServerUrlService {
    public String getServerUrl(String host) throws SocketException;
}
