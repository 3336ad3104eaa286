/*
 * Spring Data CRUD repository for media server configuration entities keyed by Long ids.
 */
package com.galrivio.dd.dao.repository;

import com.galrivio.dd.dao.entity.mediaserver.MediaServerConfigurationEntity;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MediaServerConfigurationRepository extends CrudRepository<MediaServerConfigurationEntity, Long> {

    /**
     * Spring Data derives this query from the method name, and it returns an empty Optional when
     * no entity has that name.
     */
    Optional<MediaServerConfigurationEntity>  findByName(String mediaServerName);

}
