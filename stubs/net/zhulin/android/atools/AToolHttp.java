// Stand-in for the renamed afinal HTTP helper (net.zhulin.android.atools), which no registry serves.
// post() really sends the form as a UTF-8 x-www-form-urlencoded POST on a worker thread and calls
// back on the main thread. The app names fixed server addresses; the system property
// "healthe100.server" (for example http://127.0.0.1:8080) replaces scheme, host and port of every
// request, so that a run or a test talks to the stand-in server on this machine. Without it a
// request to a fixed address fails as it would offline and never goes out.
package net.zhulin.android.atools;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zhulin.android.atools.http.AjaxCallBack;
import net.zhulin.android.atools.http.AjaxParams;

public class AToolHttp {
	public static final String SERVER_PROPERTY = "healthe100.server";
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

	/** The address a request really goes to: the fixed host is replaced by the configured server. */
	public static String resolve(String url) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		URI uri = URI.create(url);
		if (server == null || server.length() == 0) {
			if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
				return url;
			}
			throw new IOException("no server is set for " + uri.getHost() + " (system property "
					+ SERVER_PROPERTY + ")");
		}
		String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
		if (uri.getRawQuery() != null) {
			rest += "?" + uri.getRawQuery();
		} else if (url.endsWith("?")) {
			rest += "?";
		}
		return server.replaceAll("/+$", "") + rest;
	}

	public static String getUrlWithQueryString(String url, AjaxParams params) {
		return params == null ? url : url + "?" + params.getParamString();
	}

	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				Throwable error = null;
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					byte[] form = (params == null ? "" : params.getParamString()).getBytes("UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form);
					out.close();
					code = conn.getResponseCode();
					if (code >= 300) {
						error = new IOException("response status error code:" + code);
					} else {
						body = read(conn.getInputStream());
					}
					conn.disconnect();
				} catch (Throwable e) {
					error = e;
				}
				final String result = body;
				final Throwable failure = error;
				final int errorNo = failure == null ? 0 : code;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callBack == null) {
							return;
						}
						if (failure == null) {
							callBack.onSuccess(result);
						} else {
							callBack.onFailure(failure, errorNo, failure.getMessage());
						}
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
