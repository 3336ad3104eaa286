package com.galrivio.dd.service;

import java.util.Map;

/**
 * IMetaInfoService
 */
public interface IMetaInfoService {

    /**
     * get build infos
     */
    Map<String, String> getMetaInfo();

}
