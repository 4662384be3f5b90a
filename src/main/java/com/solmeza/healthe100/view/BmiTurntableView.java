/*
 * Rotates one drawable to a requested angle around the bottom centre of the view, redrawn from a
 * background thread that the constructor starts. startRotate stores the angle and enables the
 * loop. While enabled, the loop copies the angle into the drawn angle, posts a redraw and sleeps a
 * second per pass. stopRotate clears the flag and interrupts the thread, which ends the loop.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.branemex.health.e100.R;

public class BmiTurntableView extends View implements Runnable {
	private Drawable drawable;
	private boolean ifRotate = false;
	private int xRoate;
	/**
	 * Angle in degrees that onDraw uses; it starts at 180.
	 */
	private int x = 180;
	public Thread thread;

	public BmiTurntableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawable = context.getResources().getDrawable(R.drawable.xh);
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		int roate = x;
		int xCenter = getWidth() / 2;

		int yCenter = getHeight();
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// The drawable's top-left corner sits on the pivot, so the image swings around its own
		// corner as the canvas rotates.
		drawable.setBounds(xCenter, yCenter, xCenter + w, yCenter + h);
		canvas.rotate(roate, xCenter, yCenter);

		drawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				if (ifRotate) {
					x = xRoate;
					// An angle of exactly 360 is drawn as 180; every other value passes through
					// unchanged.
					if (x == 360) {
						x = 180;
					}
					postInvalidate();
					Thread.sleep(1000);
					Log.i("BMI", "BimRUN..\n");
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void startRotate(int angle) {
		xRoate = angle;
		ifRotate = true;
	}

	public void stopRotate() {
		ifRotate = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

}
