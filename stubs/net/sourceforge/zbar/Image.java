// Stand-in for net.sourceforge.zbar.Image (ZBar Android bindings), which no registry serves as pure
// Java: a frame of the given size and format ("Y800": one luminance byte a pixel, row by row; a
// camera NV21 frame starts with that plane too).
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	final String format;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
