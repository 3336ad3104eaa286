/*
 * JPA static metamodel for ImageTagEntity: typed handles and name constants for a tag's id, its
 * text and its owning image.
 */
package com.galrivio.dd.entity.image;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ImageTagEntity.class)
public abstract class ImageTagEntity_ {

	/**
	 * The reverse side of ImageContentEntity_.imageTags, linking each tag row to one image.
	 */
	public static volatile SingularAttribute<ImageTagEntity, ImageContentEntity> imageContent;
	public static volatile SingularAttribute<ImageTagEntity, Long> id;
	public static volatile SingularAttribute<ImageTagEntity, String> tag;

	public static final String IMAGE_CONTENT = "imageContent";
	public static final String ID = "id";
	public static final String TAG = "tag";

}
