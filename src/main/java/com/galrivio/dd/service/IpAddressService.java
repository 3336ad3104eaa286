/*
 * Returns the server's IP address: the trimmed server.domain.ip property when it has text,
 * otherwise the address of the local host as resolved by InetAddress.
 */
package com.galrivio.dd.service;

import com.galrivio.dd.oee.OEELogicService;

import java.net.InetAddress;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class IpAddressService implements IIpAddressService {
    private Logger log = LoggerFactory.getLogger(OEELogicService.class);
    @Autowired
    Environment env;

    @Override
    public String getLocalIpAddress() throws SocketException {
        String ipAddress;
        
        // A missing property and a whitespace-only property both fall back to the local host
        // lookup.
        if(env.getProperty("server.domain.ip") == null || env.getProperty("server.domain.ip").trim().isEmpty()){
            try{
                ipAddress = InetAddress.getLocalHost().getHostAddress();
            }catch(Exception e){
                log.error("Error while trying to get IP address", e);
                // A lookup failure is logged and yields null, so callers must handle a null
                // address.
                return null;
            }
        }
        else{
            ipAddress =env.getProperty("server.domain.ip").trim();
        }
        return ipAddress;
    }
    
}
