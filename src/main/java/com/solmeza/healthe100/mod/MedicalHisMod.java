/*
 * Set-only request whose one String field is not checked here.
 */
package com.solmeza.healthe100.mod;

/**
 * Request of GET_PERSON_HISTORY: the member's examination records, by ID card number.
 */
public class MedicalHisMod {
	private String idCard;

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
