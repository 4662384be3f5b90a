/*
 * Holds a single data type string, with a getter and setter.
 */
package com.solmeza.common;

public class GetAlorimthm {

	public String dataType;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

}
