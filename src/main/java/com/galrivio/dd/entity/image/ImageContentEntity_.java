/*
 * JPA static metamodel for ImageContentEntity. Typed handles cover the image's string id, name,
 * extension, category, raw bytes, audit users and times, and its tag list; string constants name
 * the same attributes. The handles are filled in by the JPA provider and support type-checked
 * Criteria queries.
 */
package com.galrivio.dd.entity.image;

import java.time.LocalDateTime;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ImageContentEntity.class)
public abstract class ImageContentEntity_ {

	public static volatile SingularAttribute<ImageContentEntity, String> extension;
	public static volatile SingularAttribute<ImageContentEntity, String> imageName;
	public static volatile SingularAttribute<ImageContentEntity, LocalDateTime> createdDate;
	public static volatile SingularAttribute<ImageContentEntity, String> updatedBy;
	/**
	 * Holds the whole uploaded file content as a byte array.
	 */
	public static volatile SingularAttribute<ImageContentEntity, byte[]> imageData;
	public static volatile SingularAttribute<ImageContentEntity, String> createdBy;
	public static volatile SingularAttribute<ImageContentEntity, String> id;
	public static volatile SingularAttribute<ImageContentEntity, LocalDateTime> updatedDate;
	public static volatile SingularAttribute<ImageContentEntity, String> category;
	/**
	 * A ListAttribute rather than a SingularAttribute, because an image owns many tags; it is the
	 * path that ImageRepository's tag query joins over.
	 */
	public static volatile ListAttribute<ImageContentEntity, ImageTagEntity> imageTags;

	public static final String EXTENSION = "extension";
	public static final String IMAGE_NAME = "imageName";
	public static final String CREATED_DATE = "createdDate";
	public static final String UPDATED_BY = "updatedBy";
	public static final String IMAGE_DATA = "imageData";
	public static final String CREATED_BY = "createdBy";
	public static final String ID = "id";
	public static final String UPDATED_DATE = "updatedDate";
	public static final String CATEGORY = "category";
	public static final String IMAGE_TAGS = "imageTags";

}
