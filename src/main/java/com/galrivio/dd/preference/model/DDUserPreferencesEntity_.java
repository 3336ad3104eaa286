/*
 * JPA static metamodel for the user-preferences entity. It holds typed attribute handles for
 * building criteria queries, plus a matching string constant for each attribute name.
 */
package com.galrivio.dd.preference.model;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DDUserPreferencesEntity.class)
public abstract class DDUserPreferencesEntity_ {
	/**
	 * The JPA provider fills these volatile fields when the persistence unit starts, so they stay
	 * null until then.
	 */
	public static volatile SingularAttribute<DDUserPreferencesEntity, Date> createdAt;
	public static volatile SingularAttribute<DDUserPreferencesEntity, byte[]> preferences;
	public static volatile SingularAttribute<DDUserPreferencesEntity, String> updatedBy;
	public static volatile SingularAttribute<DDUserPreferencesEntity, Boolean> isDeleted;
	public static volatile SingularAttribute<DDUserPreferencesEntity, String> createdBy;
	public static volatile SingularAttribute<DDUserPreferencesEntity, Long> id;
	public static volatile SingularAttribute<DDUserPreferencesEntity, Long> userId;
	public static volatile SingularAttribute<DDUserPreferencesEntity, Boolean> enabled;
	public static volatile SingularAttribute<DDUserPreferencesEntity, Date> updatedAt;

	/**
	 * String forms of the same nine attribute names, for use where a plain name is needed instead
	 * of a typed attribute. Each must match its field above.
	 */
	public static final String CREATED_AT = "createdAt";
	public static final String PREFERENCES = "preferences";
	public static final String UPDATED_BY = "updatedBy";
	public static final String IS_DELETED = "isDeleted";
	public static final String CREATED_BY = "createdBy";
	public static final String ID = "id";
	public static final String USER_ID = "userId";
	public static final String ENABLED = "enabled";
	public static final String UPDATED_AT = "updatedAt";

}
