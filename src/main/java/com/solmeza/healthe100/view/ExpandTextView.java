/*
 * A text view that shows only a few lines and opens line by line on click. On its first pre-draw
 * it records its full line count and limits itself to defaultMax lines. Each click flips expand
 * and starts a thread that posts line counts to a handler, which applies them with setMaxLines.
 * Expanding steps up one line every 20 ms; collapsing sends only defaultMax.
 */
package com.solmeza.healthe100.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ExpandTextView extends TextView implements View.OnClickListener {
	private boolean hasMesure = false;
	private boolean expand = false;
	/**
	 * Full line count captured before the first collapse; the upper bound of the expand animation.
	 */
	private int maxLines;
	private static final int TIME = 20;
	private static final String TAG = "ExpandTextView";
	private Thread thread;
	private int defaultMax = 2;

	public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addObserver();
		Log.e(TAG, "super(context, attrs, defStyleAttr)");
	}

	public ExpandTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		addObserver();
		Log.e(TAG, "super(context, attrs)");
	}

	public ExpandTextView(Context context) {

		super(context);
		addObserver();
		Log.e(TAG, "super(context)");
	}

	/**
	 * Changes the first collapse only if called before the first pre-draw, which reads this value
	 * once.
	 */
	public void setDefaultMax(int defaultMax) {
		this.defaultMax = defaultMax;
	}

	private void addObserver() {
		ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();

		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMesure) {
					// 首次进入设置默认行数，获取设置的最大行数 。
					maxLines = getLineCount();
					setMaxLines(defaultMax);
					hasMesure = true;
				}
				return true;
			}
		});
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		expand = !expand;
		toggle();
	}

	@SuppressLint("HandlerLeak")
	private void toggle() {
		// Created on the clicking thread, so setMaxLines runs there rather than on the background
		// thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int line = msg.what;
				setMaxLines(line);
				postInvalidate();
			}
		};
		if (thread != null) {
			handler.removeCallbacks(thread);
		}
		thread = new Thread() {
			@Override
			public void run() {
				super.run();
				for (int i = defaultMax; i <= maxLines; i++) {
					Message message = new Message();
					message.what = i;
					handler.sendMessage(message);
					// When collapsing, the loop breaks after the first message, so the view jumps
					// straight back to defaultMax lines.
					if (expand) {
						try {
							sleep(TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
			}
		};
		thread.start();
	}

}
