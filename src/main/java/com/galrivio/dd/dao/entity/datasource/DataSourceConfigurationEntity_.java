/*
 * Static JPA metamodel for DataSourceConfigurationEntity: typed attribute handles for type-checked
 * criteria queries, plus matching string constants for APIs that take attribute names.
 */
package com.galrivio.dd.dao.entity.datasource;

import java.time.LocalDateTime;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The annotation binds this class to the entity, so the JPA provider fills the static fields when
 * the persistence unit starts.
 */
@StaticMetamodel(DataSourceConfigurationEntity.class)
public abstract class DataSourceConfigurationEntity_ {

	/**
	 * Stays null until the provider has initialized the metamodel.
	 */
	public static volatile SingularAttribute<DataSourceConfigurationEntity, LocalDateTime> createdDate;
	public static volatile SingularAttribute<DataSourceConfigurationEntity, String> configuration;
	public static volatile SingularAttribute<DataSourceConfigurationEntity, String> name;
	public static volatile SingularAttribute<DataSourceConfigurationEntity, Long> id;
	public static volatile SingularAttribute<DataSourceConfigurationEntity, LocalDateTime> updatedDate;
	public static volatile SingularAttribute<DataSourceConfigurationEntity, String> updatedUser;
	public static volatile SingularAttribute<DataSourceConfigurationEntity, String> createdUser;

	/**
	 * Each constant has to match the entity's field name exactly, because queries built from it
	 * fail at runtime if they differ.
	 */
	public static final String CREATED_DATE = "createdDate";
	public static final String CONFIGURATION = "configuration";
	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String UPDATED_DATE = "updatedDate";
	public static final String UPDATED_USER = "updatedUser";
	public static final String CREATED_USER = "createdUser";

}
