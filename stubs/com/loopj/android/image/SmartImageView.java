// Stand-in for com.loopj.android.image.SmartImageView (android-smart-image-view), which no registry
// serves. setImageUrl() downloads the picture on a worker thread and shows it on the main thread.
// Every address goes through AToolHttp.resolve(), so the app's fixed addresses only reach the
// configured stand-in server and never go out.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.zhulin.android.atools.AToolHttp;

public class SmartImageView extends ImageView {
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(4);
	private Future<?> pending;
	private int loadId;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, null, null);
	}

	public void setImageUrl(final String url, final Integer fallbackResource, Integer loadingResource) {
		// A newer call replaces any load still running for this view.
		final int id = ++loadId;
		if (pending != null) {
			pending.cancel(true);
			pending = null;
		}
		if (loadingResource != null) {
			setImageResource(loadingResource.intValue());
		}
		if (url == null || url.length() == 0) {
			if (fallbackResource != null) {
				setImageResource(fallbackResource.intValue());
			}
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		pending = LOADERS.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (id != loadId) {
							return;
						}
						pending = null;
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource.intValue());
						}
					}
				});
			}
		});
	}

	/**
	 * Unlike the library's WebImage, which keeps pictures in a memory and disk cache, this fetches
	 * the picture again on every call, and nothing is cached.
	 */
	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(AToolHttp.resolve(url)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() >= 300) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
