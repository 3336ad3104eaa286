/*
 * Spring Data JPA repository for image tag rows keyed by Long id; it is used to delete individual
 * tags.
 */
package com.galrivio.dd.repository.image;

import com.galrivio.dd.entity.image.ImageTagEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TagRepository extends JpaRepository<ImageTagEntity, Long> {
}
