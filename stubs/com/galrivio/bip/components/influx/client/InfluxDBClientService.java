// Plain stand-in for the maker's time-series client bean: the historian here is the relational event store.
package com.galrivio.bip.components.influx.client;

import org.springframework.stereotype.Service;

/**
 * Injected by the event-log controller and never called: both historian back-ends read and write
 * the event store of com.galrivio.bip.components.el.
 */
@Service
public class InfluxDBClientService {
}
