// Replacement for the maker's event-log library: the event logger service (injected, never called).
package com.galrivio.bip.components.el.services;

import org.springframework.stereotype.Service;

@Service
public class ApELEventLoggerService implements IApELEventLoggerService {
}
