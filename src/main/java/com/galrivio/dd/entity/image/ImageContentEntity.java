/*
 * Maps one row of image_content: the image's name, extension, category, raw bytes and audit
 * fields, plus its list of tag rows. The 36-character id column has no generator, so the id must
 * be set before saving. Every operation on the image cascades to its tags, and the tags are loaded
 * together with the image.
 */
package com.galrivio.dd.entity.image;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * One image of the image library, its bytes stored in the database. The id is a UUID that the
 * service assigns. Tags are owned by the tag side; replacing the list does not delete tags, the
 * service deletes removed tags itself.
 */
@Entity(name = "ImageContentEntity")
@Table(name = "image_content")
public class ImageContentEntity {

	@Id
	@Column(length = 36)
	private String id;

	private String imageName;

	private String extension;

	private String category;

	// The length only matters where the database sizes its blob columns (HSQLDB); MariaDB makes
	// LONGBLOB of it.
	@Lob
	@Column(length = 16777216)
	private byte[] imageData;

	private String createdBy;

	/**
	 * Set by the caller; nothing in the entity fills the audit fields on its own.
	 */
	private LocalDateTime createdDate;

	private String updatedBy;

	private LocalDateTime updatedDate;

	// Eager, as the service reads the tags of images it loaded earlier, outside any session.
	@OneToMany(mappedBy = "imageContent", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private List<ImageTagEntity> imageTags = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns the stored array itself, so changing it changes the entity's data.
	 */
	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public LocalDateTime getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(LocalDateTime createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public LocalDateTime getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(LocalDateTime updatedDate) {
		this.updatedDate = updatedDate;
	}

	/**
	 * Returns the live list, so a tag added to it is cascaded to the database when the image is
	 * saved.
	 */
	public List<ImageTagEntity> getImageTags() {
		return imageTags;
	}

	/**
	 * Only swaps the list; each ImageTagEntity must still get setImageContent with this image,
	 * because the image_id column is written from the tag side.
	 */
	public void setImageTags(List<ImageTagEntity> imageTags) {
		this.imageTags = imageTags;
	}

}
