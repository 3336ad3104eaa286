/*
 * Declares the WebSocket multiplexer type, which has no methods.
 */
package com.galrivio.dd.service.datasource.multiplexer;

public interface IWebSocketMultiplexer {
}
