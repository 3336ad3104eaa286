/*
 * Spring Data repository for HandshakeEntity rows keyed by a Long id. It offers derived
 * single-field lookups returning Optional, and two explicit JPQL queries that match on address and
 * port, optionally with user name.
 */
package com.galrivio.dd.mysql;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface HandshakeRepository extends CrudRepository<HandshakeEntity, Long> {

	@Override
	Optional<HandshakeEntity> findById(Long id);

	Optional<HandshakeEntity> findByuserName(String userName);

	Optional<HandshakeEntity> findByipAddress(String ipAddress);

	Optional<HandshakeEntity> findByfaPort(int faPort);

	/**
	 * Returns the entity itself rather than an Optional, so no match yields null.
	 */
	@Query("SELECT u FROM HandshakeEntity u WHERE u.userName = :userName and u.ipAddress = :ipAddress and u.faPort = :faPort ")
	HandshakeEntity findByipAddressAndfaPortAnduserName(@Param("userName") String userName,@Param("ipAddress") String ipAddress,@Param("faPort") int faPort);
	
	/**
	 * Matches on address and port only, ignoring user name; like the query above, it returns null
	 * when nothing matches.
	 */
	@Query("SELECT u FROM HandshakeEntity u WHERE u.ipAddress = :ipAddress and u.faPort = :faPort ")
	HandshakeEntity findByipAddressAndfaPort(@Param("ipAddress") String ipAddress,@Param("faPort") int faPort);

}
