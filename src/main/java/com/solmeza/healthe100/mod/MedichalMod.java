/*
 * One disease history row in which historyType and diseaseCode can be read back, but diseaseName
 * can only be set.
 */
package com.solmeza.healthe100.mod;

/**
 * One row of the user's disease history (anamnesis, family history or allergy).
 */
public class MedichalMod {

	/**
	 * A free String, so nothing here limits it to the three kinds of history.
	 */
	private String historyType;
	private String diseaseCode;
	private String diseaseName;

	public String getHistoryType() {
		return historyType;
	}

	public void setHistoryType(String historyType) {
		this.historyType = historyType;
	}

	public String getDiseaseCode() {
		return diseaseCode;
	}

	public void setDiseaseCode(String diseaseCode) {
		this.diseaseCode = diseaseCode;
	}

	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}
}
