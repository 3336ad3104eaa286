/*
 * Gives type-checked handles to the configuration, name and id attributes of
 * ReportConfigurationEntity for JPA criteria queries, with matching attribute-name strings.
 */
package com.galrivio.dd.dao.entity.datasource;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ReportConfigurationEntity.class)
public abstract class ReportConfigurationEntity_ {

	/**
	 * The JPA provider sets these fields when the persistence unit starts, so they are null before
	 * then.
	 */
	public static volatile SingularAttribute<ReportConfigurationEntity, String> configuration;
	public static volatile SingularAttribute<ReportConfigurationEntity, String> name;
	public static volatile SingularAttribute<ReportConfigurationEntity, Long> id;

	public static final String CONFIGURATION = "configuration";
	public static final String NAME = "name";
	public static final String ID = "id";

}
