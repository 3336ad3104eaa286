/*
 * JPA static metamodel for SafetyComponentEntity. It gives typed attribute handles for
 * type-checked Criteria queries, and string constants that name the same attributes.
 */
package com.galrivio.dd.dao.entity.sma;

import java.time.LocalDateTime;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SafetyComponentEntity.class)
public abstract class SafetyComponentEntity_ {

	/**
	 * These handles are set by the JPA provider when the persistence unit starts, so they are null
	 * before that.
	 */
	public static volatile SingularAttribute<SafetyComponentEntity, LocalDateTime> createdDate;
	public static volatile SingularAttribute<SafetyComponentEntity, String> configuration;
	public static volatile SingularAttribute<SafetyComponentEntity, String> name;
	public static volatile SingularAttribute<SafetyComponentEntity, Long> id;
	public static volatile SingularAttribute<SafetyComponentEntity, LocalDateTime> updatedDate;
	public static volatile SingularAttribute<SafetyComponentEntity, String> updatedUser;
	public static volatile SingularAttribute<SafetyComponentEntity, String> createdUser;

	/**
	 * Each constant must match the entity's field name exactly, because the constants are used
	 * where an attribute is named by plain text.
	 */
	public static final String CREATED_DATE = "createdDate";
	public static final String CONFIGURATION = "configuration";
	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String UPDATED_DATE = "updatedDate";
	public static final String UPDATED_USER = "updatedUser";
	public static final String CREATED_USER = "createdUser";

}
