// Replacement for the maker's rule-engine library: the level repository.
package com.galrivio.ap.components.ruleEngine.repository;

import com.galrivio.ap.components.ruleEngine.entity.hibernate.LevelEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ILevelRepository extends JpaRepository<LevelEntity, Integer> {
}
