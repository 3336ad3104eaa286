package com.galrivio.dd.dto.datasource;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Applicable for values of datatype integer or float and when save only
 * changes are selected. gives delta for defining if we need to record a change.
 */
@ApiModel(description = "Applicable for values of datatype integer or float and when save only changes are selected. gives delta for defining if we need to record a change.")
public class AccurecyDTO {
	/**
	 * Both default to 0.0, so a new instance has zero tolerance in either direction.
	 */
	private Double plus = 0.0;
	private Double minus = 0.0;
	

	/**
	 * @return the plus
	 */
	@ApiModelProperty(
			position = 1,
			required = false,
			value="Applicable to only Numeric fields and is used to determine if the values changed or not. gives a range for a number + plus as accurecy bypass. Defaulted to + 0")
	public Double getPlus() {
		// The setters accept null, but the getters map null to 0.0, so callers never see null from
		// them.
		return plus != null ? plus.doubleValue() : 0.0;
	}
	/**
	 * @param plus the plus to set
	 */
	public void setPlus(Double plus) {
		this.plus = plus;
	}
	/**
	 * @return the minus
	 */
	@ApiModelProperty(
			position = 2,
			required = false,
			value="Applicable to only Numeric fields and is used to determine if the values changed or not. gives a range for a number - manus as accurecy bypass. Defaulted to - 0")
		public Double getMinus() {
		return minus != null ? minus.doubleValue() : 0.0;
	}
	/**
	 * @param minus the minus to set
	 */
	public void setMinus(Double minus) {
		this.minus = minus;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// equals and hashCode read the raw fields, not the getters, so a null tolerance and 0.0
		// compare unequal even though both getters return 0.0.
		result = prime * result + ((minus == null) ? 0 : minus.hashCode());
		result = prime * result + ((plus == null) ? 0 : plus.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccurecyDTO other = (AccurecyDTO) obj;
		// Double.equals treats 0.0 and -0.0 as different and NaN as equal to NaN.
		if (minus == null) {
			if (other.minus != null)
				return false;
		} else if (!minus.equals(other.minus))
			return false;
		if (plus == null) {
			if (other.plus != null)
				return false;
		} else if (!plus.equals(other.plus))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "AccurecyDTO [plus=" + plus + ", minus=" + minus + "]";
	}
	
}
