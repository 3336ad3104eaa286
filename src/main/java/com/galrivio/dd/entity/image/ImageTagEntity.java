/*
 * Maps one row of image_tag: a text tag and the image it belongs to, joined through the non-null
 * image_id column that this side writes. The id is generated by the database on insert, so it is
 * null until the tag is saved, and there is no setter for it.
 */
package com.galrivio.dd.entity.image;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One tag of an image. This side holds the foreign key to the image.
 */
@Entity(name = "ImageTagEntity")
@Table(name = "image_tag")
public class ImageTagEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String tag;

	// Lazy, so deleting a detached tag does not load the image, whose tag list would cascade the
	// deleted tag back in.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "image_id", nullable = false)
	private ImageContentEntity imageContent;

	public Long getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public ImageContentEntity getImageContent() {
		return imageContent;
	}

	/**
	 * Must be set before saving, as image_id may not be null.
	 */
	public void setImageContent(ImageContentEntity imageContent) {
		this.imageContent = imageContent;
	}

}
