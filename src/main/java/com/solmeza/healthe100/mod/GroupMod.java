/*
 * Holds a group's id, title and image. The id and title can be read back, but the image can only
 * be set.
 */
package com.solmeza.healthe100.mod;

/**
 * A chat group the user belongs to.
 */
public class GroupMod {

	private String id;
	private String title;
	private String image;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
