/*
 * Set-only request of Strings. Even count is text, so a quantity of 2 is carried as "2", and
 * nothing here checks that it is positive or that a productId is set alongside it.
 */
package com.solmeza.healthe100.mod;

/**
 * Request of the points services: whose points (serviceNo, userSeq or userId) and, for an
 * exchange, the product and how many.
 */
public class IntegralSerachMod {
	private String serviceNo;
	private String userSeq;
	private String userId;
	private String productId;
	private String count;

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public void setUserSeq(String userSeq) {
		this.userSeq = userSeq;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
