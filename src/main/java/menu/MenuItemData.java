/*
 * Holds what a GridViewAdapter reads; the fields are package-private and read by it directly, and
 * count is kept apart from names.length.
 */
package menu;

import android.graphics.drawable.LevelListDrawable;

/**
 * The entries of a grid menu: one name per entry, and one image drawable whose level i is the image
 * of entry i.
 */
public class MenuItemData {

	LevelListDrawable levelListDrawable;
	String[] names;
	int count;

	public MenuItemData(LevelListDrawable levelListDrawable, String[] names, int count) {
		this.levelListDrawable = levelListDrawable;
		this.names = names;
		this.count = count;
	}
}
