/*
 * Spring Data CRUD repository for data source configuration entities keyed by Long ids.
 */
package com.galrivio.dd.dao.repository;

import com.galrivio.dd.dao.entity.datasource.DataSourceConfigurationEntity;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DataSourceConfigurationRepository extends CrudRepository<DataSourceConfigurationEntity, Long> {

    /**
     * Spring Data derives this query from the method name, and it returns an empty Optional when
     * no entity has that name.
     */
    Optional<DataSourceConfigurationEntity>  findByName(String dataSourceName);

}
