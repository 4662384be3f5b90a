/*
 * Type key and value pair, both unchecked Strings. toString prints both; for example, type "x"
 * with value "5.6" gives "MedicalDataMod [dataType=x, dataValue=5.6]".
 */
package com.solmeza.healthe100.mod;

/**
 * One row of a medical archive's examination data: the item's type key and its value.
 */
public class MedicalDataMod {
	private String dataType;
	private String dataValue;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	@Override
	public String toString() {
		return "MedicalDataMod [dataType=" + dataType + ", dataValue=" + dataValue + "]";
	}
}
