/*
 * Carries a single int, set and read through plain accessors; nothing else is stored.
 */
package com.solmeza.healthe100.view;

/**
 * One entry of the left slider menu; its image type picks the entry's icon and title.
 */
public class ListItem {
	private int imageType;

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
}
