// Replacement for the maker's event-log library: stored row to event.
package com.galrivio.bip.components.el.services;

import com.galrivio.bip.components.el.constants.ApELLogLevel;
import com.galrivio.bip.components.el.dao.entity.ApELEventsEntity;
import com.galrivio.bip.components.el.objects.ApELEvent;

import org.springframework.stereotype.Service;

@Service
public class ApELDataConversionService {

	public ApELEvent getApELEventInstance(ApELEventsEntity entity) {
		ApELEvent event = new ApELEvent();
		event.setType(entity.getType());
		event.setTypeInfo(entity.getTypeInfo());
		event.setSubtype(entity.getSubtype());
		event.setSubtypeInfo(entity.getSubtypeInfo());
		event.setAttributeName(entity.getAttributeName());
		event.setAttributeValue(entity.getAttributeValue());
		event.setAttributeDatatype(entity.getAttributeDatatype());
		event.setBucketName(entity.getBucketName());
		event.setReferenceId(entity.getReferenceId());
		event.setReferenceType(entity.getReferenceType());
		event.setTime(entity.getEventTime());
		event.setLogLevel(entity.getLogLevel() != null ? ApELLogLevel.valueOf(entity.getLogLevel()) : null);
		return event;
	}
}
