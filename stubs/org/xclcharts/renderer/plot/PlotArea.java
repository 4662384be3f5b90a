// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: the plot box (chart range minus padding) and its extra scroll width.
package org.xclcharts.renderer.plot;

public class PlotArea {

	private float mLeft;
	private float mTop;
	private float mRight;
	private float mBottom;
	private float mExtWidth;

	/** Widens the plot by width pixels beyond the visible part (reached by panning). */
	public void extWidth(float width) {
		mExtWidth = width;
	}

	public float getExtWidth() {
		return mExtWidth;
	}

	public void setRect(float left, float top, float right, float bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public float getLeft() {
		return mLeft;
	}

	public float getTop() {
		return mTop;
	}

	/** Right edge of the visible part. */
	public float getRight() {
		return mRight;
	}

	public float getBottom() {
		return mBottom;
	}

	/** Width of the visible part. */
	public float getWidth() {
		return mRight - mLeft;
	}

	public float getHeight() {
		return mBottom - mTop;
	}
}
