/*
 * Spring Data JPA repository for images keyed by a String id. It has two JPQL queries that return
 * only image ids, filtered by category and, optionally, by a tag set.
 */
package com.galrivio.dd.repository.image;

import com.galrivio.dd.entity.image.ImageContentEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ImageRepository extends JpaRepository<ImageContentEntity, String> {

	/**
	 * Finds images in the category that carry every given tag. Only matching tags are joined, and
	 * HAVING keeps ids whose distinct matched count equals tagCount. For example, with tags [a, b]
	 * and tagCount 2, an image tagged only a counts 1 and is dropped.
	 */
	@Query("SELECT DISTINCT i.id FROM ImageContentEntity i JOIN i.imageTags t WHERE i.category = :category AND t.tag IN :tags GROUP BY i.id HAVING COUNT(DISTINCT t.tag) = :tagCount")
	List<String> findImageIdsByCategoryAndTags(@Param("category") String category, @Param("tags") Collection<String> tags,
	                                           @Param("tagCount") Long tagCount);
	
	@Query("SELECT i.id FROM ImageContentEntity i WHERE i.category = :category")
	List<String> findImageIdsByCategory(@Param("category") String category);

}
