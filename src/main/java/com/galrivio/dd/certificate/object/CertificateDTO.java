/*
 * Holds one certificate's record: the file itself, its stored and unique names, an optional
 * description, and who created or last modified it and when. The times are kept as preformatted
 * strings. It is a mutable bean filled either through the eight-argument constructor or through
 * the setters, and it is the element type the certificate listing endpoint returns.
 */
package com.galrivio.dd.certificate.object;

import java.io.File;

public class CertificateDTO {

	private File certificate;
	private String certificateName;
	private String uniqueName;
	private String description;
	private String createdUser;
	private String timeCreated;
	private String modifiedUser;
	private String timeModified;

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public CertificateDTO() {

	}

	/**
	 * Most arguments are positional strings, so swapping, for example, createdUser and
	 * modifiedUser still compiles. The certificate is assigned last, but nothing depends on that
	 * order.
	 */
	public CertificateDTO(File certificate, String certificateName, String uniqueName, String description,
			String createdUser, String timeCreated, String modifiedUser, String timeModified) {
		super();
		this.certificateName = certificateName;
		this.uniqueName = uniqueName;
		this.description = description;
		this.createdUser = createdUser;
		this.timeCreated = timeCreated;
		this.modifiedUser = modifiedUser;
		this.timeModified = timeModified;
		this.certificate = certificate;
	}

	public String getCertificateName() {
		return certificateName;
	}

	public void setCertificateName(String certificateName) {
		this.certificateName = certificateName;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public String getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}

	public String getModifiedUser() {
		return modifiedUser;
	}

	public void setModifiedUser(String modifiedUser) {
		this.modifiedUser = modifiedUser;
	}

	public String getTimeModified() {
		return timeModified;
	}

	public void setTimeModified(String timeModified) {
		this.timeModified = timeModified;
	}

	public File getCertificate() {
		return certificate;
	}

	public void setCertificate(File certificate) {
		this.certificate = certificate;
	}

	/**
	 * Lists all eight fields, with the File rendered through its own toString, so the output
	 * includes the certificate path.
	 */
	@Override
	public String toString() {
		return "CertificateDTO [certificate=" + certificate + ", certificateName=" + certificateName + ", uniqueName="
				+ uniqueName + ", description=" + description + ", createdUser=" + createdUser + ", timeCreated="
				+ timeCreated + ", modifiedUser=" + modifiedUser + ", timeModified=" + timeModified + "]";
	}

}
