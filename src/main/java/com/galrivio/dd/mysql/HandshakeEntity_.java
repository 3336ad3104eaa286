/*
 * JPA static metamodel for HandshakeEntity: one typed attribute per persistent field, plus each
 * attribute's name as a string constant. Criteria queries can use the typed attributes so that
 * field types are checked when the code is compiled. They can also use the string constants where
 * a plain path name is wanted.
 */
package com.galrivio.dd.mysql;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(HandshakeEntity.class)
public abstract class HandshakeEntity_ {

	/**
	 * The JPA provider fills these attributes when the persistence unit starts, so they stay null
	 * until then; volatile makes the assigned values visible to other threads.
	 */
	public static volatile SingularAttribute<HandshakeEntity, String> passWord;
	public static volatile SingularAttribute<HandshakeEntity, String> updatedBy;
	public static volatile SingularAttribute<HandshakeEntity, String> ipAddress;
	public static volatile SingularAttribute<HandshakeEntity, String> userName;
	public static volatile SingularAttribute<HandshakeEntity, Date> createdAt;
	public static volatile SingularAttribute<HandshakeEntity, Date> tokenExpiration;
	public static volatile SingularAttribute<HandshakeEntity, String> createdBy;
	public static volatile SingularAttribute<HandshakeEntity, Integer> faPort;
	public static volatile SingularAttribute<HandshakeEntity, Long> id;
	public static volatile SingularAttribute<HandshakeEntity, String> tokenType;
	public static volatile SingularAttribute<HandshakeEntity, String> tokenValue;
	public static volatile SingularAttribute<HandshakeEntity, String> refreshToken;
	public static volatile SingularAttribute<HandshakeEntity, Date> updatedAt;

	/**
	 * Each constant must spell its entity field name exactly, because string-based paths are
	 * resolved by that name at run time.
	 */
	public static final String PASS_WORD = "passWord";
	public static final String UPDATED_BY = "updatedBy";
	public static final String IP_ADDRESS = "ipAddress";
	public static final String USER_NAME = "userName";
	public static final String CREATED_AT = "createdAt";
	public static final String TOKEN_EXPIRATION = "tokenExpiration";
	public static final String CREATED_BY = "createdBy";
	public static final String FA_PORT = "faPort";
	public static final String ID = "id";
	public static final String TOKEN_TYPE = "tokenType";
	public static final String TOKEN_VALUE = "tokenValue";
	public static final String REFRESH_TOKEN = "refreshToken";
	public static final String UPDATED_AT = "updatedAt";

}
