/*
 * Describes the persistent attributes of MediaServerConfigurationEntity for JPA criteria queries,
 * giving each of its fourteen attributes a typed SingularAttribute handle and a String constant
 * holding the same attribute name. The handles carry the owning entity and the Java value type, so
 * criteria paths built from them are checked at compile time. The constants serve string-based
 * lookups such as root.get(NAME).
 */
package com.galrivio.dd.dao.entity.mediaserver;

import java.time.LocalDateTime;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MediaServerConfigurationEntity.class)
public abstract class MediaServerConfigurationEntity_ {

	public static volatile SingularAttribute<MediaServerConfigurationEntity, Boolean> strictSsl;
	/**
	 * httpPort and id are typed Long, so predicates built on these handles need Long operands, not
	 * Integer.
	 */
	public static volatile SingularAttribute<MediaServerConfigurationEntity, Long> httpPort;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, String> httpUserName;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, String> ipAddress;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, String> httpPassword;
	/**
	 * Both date attributes are LocalDateTime, so range predicates on them compare against
	 * LocalDateTime values.
	 */
	public static volatile SingularAttribute<MediaServerConfigurationEntity, LocalDateTime> updatedDate;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, String> updatedUser;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, LocalDateTime> createdDate;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, Boolean> sslEnabled;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, String> name;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, Long> id;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, Boolean> httpAuthenticated;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, String> createdUser;
	public static volatile SingularAttribute<MediaServerConfigurationEntity, String> licensingDevices;

	/**
	 * Each constant must equal its field's name exactly, because a mismatched string resolves only
	 * at runtime and then fails.
	 */
	public static final String STRICT_SSL = "strictSsl";
	public static final String HTTP_PORT = "httpPort";
	public static final String HTTP_USER_NAME = "httpUserName";
	public static final String IP_ADDRESS = "ipAddress";
	public static final String HTTP_PASSWORD = "httpPassword";
	public static final String UPDATED_DATE = "updatedDate";
	public static final String UPDATED_USER = "updatedUser";
	public static final String CREATED_DATE = "createdDate";
	public static final String SSL_ENABLED = "sslEnabled";
	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String HTTP_AUTHENTICATED = "httpAuthenticated";
	public static final String CREATED_USER = "createdUser";
	public static final String LICENSING_DEVICES = "licensingDevices";

}
