/*
 * Deprecated URL service whose getServerUrl returns the given extension unchanged and never throws
 * the declared SocketException.
 */
package com.galrivio.dd.service;

import java.net.SocketException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Deprecated
@Service
public class ServerUrlService implements IServerUrlService {

	@Autowired
	IIpAddressService ipAddressService;

	@Autowired
	Environment env;

	@Override
	public String getServerUrl(String extension) throws SocketException {
		return extension;
	}

}
