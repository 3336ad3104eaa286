// Replacement for the maker's rule-engine library: the key of an action event.
package com.galrivio.ap.components.ruleEngine.entity.hibernate;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Holds the partition key, so that the table may be partitioned by it.
 */
@Embeddable
public class ActionEventPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(length = 36)
	private String id;

	private Instant captureTime;

	private Integer partitionKey;

	public void setId(String id) {
		this.id = id;
	}

	public Instant getCaptureTime() {
		return captureTime;
	}

	public void setCaptureTime(Instant captureTime) {
		this.captureTime = captureTime;
	}

	public void setPartitionKey(Integer partitionKey) {
		this.partitionKey = partitionKey;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ActionEventPK)) {
			return false;
		}
		ActionEventPK other = (ActionEventPK) o;
		return Objects.equals(id, other.id) && Objects.equals(captureTime, other.captureTime)
				&& Objects.equals(partitionKey, other.partitionKey);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, captureTime, partitionKey);
	}
}
