// Replacement for the maker's rule-engine library: the rule repository.
package com.galrivio.ap.components.ruleEngine.repository;

import com.galrivio.ap.components.ruleEngine.entity.hibernate.RuleEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Rules come with their attribute values loaded, so callers may read them outside a transaction.
 */
@Repository
public interface IRuleRepository extends JpaRepository<RuleEntity, Integer> {

	/** Rules whose comma-separated groups hold exactly this group id. */
	@Query("SELECT DISTINCT r FROM RuleEntity r LEFT JOIN FETCH r.attributeValues"
			+ " WHERE CONCAT(',', r.groups, ',') LIKE CONCAT('%,', :groupId, ',%')")
	List<RuleEntity> getAllRulesByGroupID(@Param("groupId") String groupId);

	@Query("SELECT DISTINCT r FROM RuleEntity r LEFT JOIN FETCH r.attributeValues ORDER BY r.id")
	List<RuleEntity> findAllWithAttributeValues();
}
