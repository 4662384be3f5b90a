/*
 * Points product with getter and setter pairs for id, name, description and score. Because the
 * score is a String, comparing it with a balance means parsing it first, and nothing here checks
 * that it is numeric.
 */
package com.solmeza.healthe100.mod;

/**
 * A product that can be bought with points.
 */
public class ScoreProMod {

	private String productId;
	private String productName;
	private String productDesc;
	private String score;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
