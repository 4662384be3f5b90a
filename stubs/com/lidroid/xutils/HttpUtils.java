// Stand-in for com.lidroid.xutils.HttpUtils (xUtils 2's download helper), which no
// registry serves. Only download(url, target, autoResume, callBack): a real GET into the target file
// on a worker thread, with the callbacks on the main thread. The address goes through
// AToolHttp.resolve(), so the app's fixed addresses only reach the configured stand-in server and
// never go out.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zhulin.android.atools.AToolHttp;

public class HttpUtils {
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
	private static final long LOADING_INTERVAL_MS = 300;

	/**
	 * This returns nothing, while xUtils returns an HttpHandler that can cancel the download. The
	 * callback's onStart is never called here, and xUtils calls it before the request begins.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final RequestCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					fetch(url, file, autoResume, callBack, main);
				} catch (final Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e
							: new HttpException(String.valueOf(e.getMessage()), e);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<File>(file));
					}
				});
			}
		});
	}

	private static void fetch(String url, File file, boolean autoResume, final RequestCallBack<File> callBack,
			Handler main) throws Exception {
		long have = autoResume && file.isFile() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(AToolHttp.resolve(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (have > 0) {
			conn.setRequestProperty("Range", "bytes=" + have + "-");
		}
		try {
			int code = conn.getResponseCode();
			if (code == 416 && have > 0) {
				// The partial file already holds the whole resource.
				return;
			}
			if (code >= 300) {
				throw new HttpException("response status error code:" + code);
			}
			boolean append = code == 206 && have > 0;
			final long start = append ? have : 0;
			long length = conn.getContentLength();
			final long total = length < 0 ? -1 : start + length;
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buf = new byte[8192];
				long done = start;
				long last = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					long now = SystemClock.uptimeMillis();
					if (now - last >= LOADING_INTERVAL_MS) {
						last = now;
						postLoading(main, callBack, total, done);
					}
				}
				postLoading(main, callBack, total, done);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void postLoading(Handler main, final RequestCallBack<File> callBack, final long total,
			final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}
}
