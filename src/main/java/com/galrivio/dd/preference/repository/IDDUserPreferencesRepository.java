/*
 * Spring Data JPA repository for user-preference rows. Both JPQL queries return only rows that are
 * not soft-deleted and are still enabled.
 */
package com.galrivio.dd.preference.repository;

import com.galrivio.dd.preference.model.DDUserPreferencesEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface IDDUserPreferencesRepository extends JpaRepository<DDUserPreferencesEntity, Long> {

	/**
	 * Returns a single entity, so more than one matching active row for a user makes the call fail
	 * rather than pick one.
	 */
	@Query(value = "SELECT a FROM ddpreferences a WHERE a.userId = :user_id and isDeleted = 0 and enabled = 1")
	DDUserPreferencesEntity findByUserId(@Param("user_id") Long userId);

	/**
	 * Skips the row whose userId is -99.
	 */
	@Query(value = "SELECT a FROM ddpreferences a WHERE a.userId <> -99 and isDeleted = 0 and enabled = 1")
	List<DDUserPreferencesEntity> findAllUserPreferences();

}
