/*
 * Spring Data CRUD repository for SafetyComponentEntity keyed by a Long id, with lookup and delete
 * methods by name that are derived from their method names.
 */
package com.galrivio.dd.dao.repository;

import com.galrivio.dd.dao.entity.sma.SafetyComponentEntity;

import java.util.List;
import java.util.Optional;

import javax.transaction.Transactional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SafetyComponentRepository extends CrudRepository<SafetyComponentEntity, Long> {

	public Optional<SafetyComponentEntity> findByName(String name);

	/**
	 * Redeclared so that callers get a List rather than the Iterable that CrudRepository declares.
	 */
	public List<SafetyComponentEntity> findAll();

	/**
	 * A derived delete changes data, so it needs a transaction; it returns how many rows it
	 * removed.
	 */
	@Transactional
	public Long deleteByName(String name);

}
