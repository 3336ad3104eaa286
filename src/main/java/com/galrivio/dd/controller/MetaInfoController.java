/*
 * Exposes GET /metaInfo, which returns the string map from the injected IMetaInfoService
 * unchanged.
 */
package com.galrivio.dd.controller;

import com.galrivio.dd.service.IMetaInfoService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/metaInfo")
public class MetaInfoController {

	@Autowired
	IMetaInfoService metaInfoService;
	
	/**
	 * Takes no parameters. Any exception from the service propagates out of this method.
	 */
	@GetMapping
	public Map<String, String> getMetaInfo() {
		return metaInfoService.getMetaInfo();
	}	
}
