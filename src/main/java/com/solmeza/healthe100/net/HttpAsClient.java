/*
 * Performs one HTTP GET or POST per call to run() on the calling thread, then passes the response
 * bytes, a State and any caught exception to a DataResultListener. run sets the running flag and
 * loops on networkExchange, which clears that flag at the end, so the loop body runs once.
 * networkExchange checks connectivity and then dispatches on the request method; each request
 * method records SUCC or FAIL in mState and stores any exception in httpException. The listener,
 * send data, method and encoding are plain fields, so set them before run. Static helpers
 * separately fetch a .png over GET and save a downloaded .apk file to external storage.
 */
package com.solmeza.healthe100.net;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solmeza.healthe100.utils.HttpHelper;
import com.solmeza.healthe100.utils.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import net.zhulin.android.atools.AToolHttp;

/**
 * 此类为取服务器数据客户端类。
 * <p>
 * 此类为单线程网络处理类，只能单线程处理网络收发，网络处理完毕即退出．
 * 
 */
public class HttpAsClient implements Runnable {
	public static final byte REQUEST_MOETHOD_GET = 1;
	public static final byte REQUEST_MOETHOD_POST = 2;

	/**
	 * Starts as INIT in both constructors and is overwritten with NONET, SUCC or FAIL by the
	 * exchange; it is passed to both listener callbacks.
	 */
	protected State mState;

	/**
	 * Both constructor-independent limits are in milliseconds; the static png fetch uses
	 * TIMEOUT_SOCKET minus 5000, i.e. 55000 ms for both connect and read.
	 */
	private final static int TIMEOUT_COMMECTION = 30000;// 30 SEC
	private final static int TIMEOUT_SOCKET = 60000;// 60SEC

	private int mTaskId;

	private String mUrl;
	/**
	 * Compared against the two constants above in networkExchange; any other value sends no
	 * request and leaves the bytes null.
	 */
	private byte REQUEST_MOETHOD;
	/**
	 * Form fields for POST; when null the POST goes out with no body.
	 */
	private List<NameValuePair> sendData = null;

	static String TAG = "HttpAsClient";
	/**
	 * Set by run and cleared by networkExchange and by every failure branch, which ends the run
	 * loop.
	 */
	boolean running = false;
	/**
	 * Checked by processResult to choose the fail callback. Nothing in this class resets it, so a
	 * value from an earlier run stays in place.
	 */
	protected Exception httpException = null;
	private boolean debug = true;

	private Context mContext;

	/**
	 * Reset to 0 by run and incremented once per GET or POST attempt.
	 */
	int mCount;

	/**
	 * 服务器数据结果监听器
	 */
	private ResultListener resultListener;

	/**
	 * Defaults to POST with no form data until setSendListNameValuePair or setRquestMethod is
	 * called.
	 */
	public HttpAsClient(int taskId, String url, Context context) {

		mTaskId = taskId;
		mUrl = url;

		this.mContext = context;

		REQUEST_MOETHOD = REQUEST_MOETHOD_POST;

		mState = State.INIT;
	}

	public HttpAsClient(int taskid, String url, Context context,
			List<NameValuePair> send) {

		mTaskId = taskid;
		mUrl = url;
		this.mContext = context;

		REQUEST_MOETHOD = REQUEST_MOETHOD_POST;
		this.sendData = send;

		mState = State.INIT;

	}

	/**
	 * Swallows close errors so callers in finally blocks do not replace an earlier exception.
	 */
	public static void closeIO(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the stream fully and closes it in the finally block, even when reading throws.
	 */
	public static byte[] readStreamForBytes(InputStream is) throws IOException {
		byte[] byteBuffer = null;
		try {
			// When available() reports a size, exactly that many bytes are read into a fixed
			// array. A loop is needed because read may return fewer bytes than asked.
			int len = is.available();
			if (len > 0) {
				byteBuffer = new byte[len];
				int off = 0;
				int cur = 0;
				while (off < len) {
					cur = is.read(byteBuffer, off, len - off);
					off += cur;
				}
			} else {
				// When available() returns 0 or less, bytes are copied in 512-byte chunks until
				// read returns -1, so the size does not need to be known in advance.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				byte[] buffer = new byte[512];
				int count = 0;

				while ((count = is.read(buffer)) >= 0) {
					bos.write(buffer, 0, count);
				}
				byteBuffer = bos.toByteArray();

				if (bos != null) {
					bos.close();
				}
			}
			return byteBuffer;
		} finally {
			is.close();
		}

	}

	/**
	 * Returns the saved file's path, an empty string when the entity stream is null, or null on a
	 * "null" url or any exception.
	 */
	public static String doHttpRequestGetApk(String url) {
		String filePath = "";
		if (url == null || url.equals("null")) {
			return null;
		}
		InputStream in = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// These timeouts are much shorter than the instance requests: 3 s to connect and 5 s
			// per read.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet request = new HttpGet(AToolHttp.resolve(url));
			HttpResponse response = httpclient.execute(request);
			in = response.getEntity().getContent();

			FileOutputStream fileOutputStream = null;

			// 把网络流写入文件

			String fileName = System.currentTimeMillis() + ".apk";

			if (in != null) {

				// The file name is the current time in milliseconds plus ".apk", so repeated
				// downloads produce different files.
				File file = new File(Environment.getExternalStorageDirectory(),
						fileName);

				fileOutputStream = new FileOutputStream(file);

				byte[] buf = new byte[1024];

				int ch = -1;
				while ((ch = in.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
				}

				filePath = file.getPath();
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// Aborting releases the connection after the body has been copied.
			request.abort();

			return filePath;
		} catch (Exception ex) {
			ex.printStackTrace();
			System.gc();

			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected static byte[] doHttpRequestGet(String url) {
		byte[] buf = null;
		if (url == null || url.equals("null")) {
			return null;
		}
		if (url != null && url.indexOf("http://") > -1
				&& url.indexOf(".png") > -1) {
		} else {
			return null;
		}
		InputStream in = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_SOCKET - 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET
					- 5000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet request = new HttpGet(AToolHttp.resolve(url));
			HttpResponse response = httpclient.execute(request);
			int respCode = response.getStatusLine().getStatusCode();

			// A non-200 status returns null rather than throwing.
			if (respCode == HttpStatus.SC_OK) {
				in = response.getEntity().getContent();
				buf = HttpHelper.readStream(in);
				request.abort();
			}
			return buf;
		} catch (Exception ex) {
			ex.printStackTrace();
			System.gc();

			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getmEncode() {
		return mEncode;
	}

	public void setmEncode(String mEncode) {
		this.mEncode = mEncode;
	}

	/**
	 * Charset used to URL-encode the POST form entity.
	 */
	private String mEncode = "utf-8";

	protected int getTaskId() {

		return mTaskId;
	}

	/**
	 * Takes REQUEST_MOETHOD_GET or REQUEST_MOETHOD_POST; it must be set before run to take effect.
	 */
	public void setRquestMethod(byte opt) {

		this.REQUEST_MOETHOD = opt;
	}

	@Override
	public synchronized void run() {
		p("run start...");
		running = true;

		mCount = 0;
		// Only networkExchange changes running within this loop, and it clears it at the end, so
		// this is one pass unless that method throws.
		while (running) {

			networkExchange();

		}
		p("run game over...");

	}

	protected void p(String msg) {
		if (isDebug()) {
			Log.d(TAG, msg);
		}
	}

	protected void p(String tag, String msg) {
		if (isDebug()) {
			Log.d(tag, msg);
		}
	}

	private void networkExchange() {
		p("networkExchange....");
		byte[] bytes = null;// servers ret data

		long txCount = 0;
		// When there is no network, no request is made. bytes stays null, and the listener is
		// still called with state NONET.
		if (NetworkHelper.isNetworkAvailable(mContext)) {
			if (REQUEST_MOETHOD == REQUEST_MOETHOD_GET) {
				bytes = doRequestGet(mUrl);

			} else if (REQUEST_MOETHOD == REQUEST_MOETHOD_POST) {
				bytes = doRequestPost(mUrl, sendData, txCount);
			}
		} else {
			mState = State.NONET;
		}

		// processResult only runs when a listener is set, so without one the result is dropped.
		if (resultListener != null)
			processResult(bytes);

		running = false;
		p("networkExchange..exit");
	}

	/**
	 * On success it returns the body and sets SUCC. On failure it returns null, sets FAIL, records
	 * the exception and clears running.
	 */
	private final byte[] doRequestGet(String url) {
		p("doRequestGet.....");
		byte[] buf = null;
		InputStream in = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			/* Set the timeout in milliseconds until a connection is established. */
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_COMMECTION);
			/* Set the default socket timeout (SO_TIMEOUT) */
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			p("url :" + url);
			HttpGet request = new HttpGet(AToolHttp.resolve(url));

			// Counted before execute, so a failed attempt still increments mCount.
			mCount++;
			request.setHeader("Accept", "application/json");
			request.setHeader("response", "application/json");
			// Execute the request
			HttpResponse response = httpclient.execute(request);

			// Retrieve a stream of the response

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity mEntity = response.getEntity();
				in = mEntity.getContent();
				Header mEncode = mEntity.getContentEncoding();
				// A Content-Encoding of "gzip" routes the body through the gzip reader; any other
				// encoding, or none, is read as-is.
				if (mEncode != null && mEncode.getValue().equals("gzip")) {
					buf = HttpHelper.readGZIPInputStream(in);
				} else {
					buf = HttpHelper.readStream(in);
				}

			} else {
				// A non-200 status is turned into an exception so the catch blocks below record it
				// as FAIL like a network error.
				throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
			}
			// Reached only after a 200 response whose body has been read.
			mState = State.SUCC;
			request.abort();
		} catch (UnknownHostException ue) {
			ue.printStackTrace();
			System.gc();
			httpException = ue;
			running = false;
			mState = State.FAIL;
			p("UnknownHostException...");
		} catch (Exception ex) {
			p("exception...");
			ex.printStackTrace();
			httpException = ex;
			running = false;
			mState = State.FAIL;

		} finally {
			try {

				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buf;
	}

	/**
	 * txCount is not read in this method.
	 */
	private byte[] doRequestPost(String url, List<NameValuePair> send,
			long txCount) {
		p("doRequestPost.....");
		BasicHttpParams httpParameters = new BasicHttpParams();
		/* Set the timeout in milliseconds until a connection is established. */
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				TIMEOUT_COMMECTION);
		/* Set the default socket timeout (SO_TIMEOUT) */
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);
		p("url: " + url);
		mCount++;

		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("response", "application/json");
		byte[] buf = null;
		InputStream in = null;
		// Building the form entity can fail on an unsupported mEncode. That failure ends the
		// exchange as FAIL before any connection is made.
		if (send != null) {
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(send,
						mEncode);
				p("send-data: " + entity.toString());
				// The computed length is not used further.
				long sendLength = entity.toString().getBytes().length;
				httppost.setEntity(entity);
			} catch (Exception ex) {
				ex.printStackTrace();
				httpException = ex;
				running = false;
				mState = State.FAIL;
				return buf;
			}
		}
		try {
			// Execute HTTP Post Request
			httppost.setURI(URI.create(AToolHttp.resolve(url)));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity mEntity = response.getEntity();
				in = mEntity.getContent();
				Header mEncode = mEntity.getContentEncoding();
				if (mEncode != null && mEncode.getValue().equals("gzip")) {
					buf = HttpHelper.readGZIPInputStream(in);
				} else {
					buf = HttpHelper.readStream(in);
				}
			} else {
				throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
			}
			// The connection is released only on the success path; failures exit through the catch
			// blocks instead.
			httppost.abort();
			mState = State.SUCC;
			return buf;
		} catch (UnknownHostException ue) {
			ue.printStackTrace();
			System.gc();
			httpException = ue;
			running = false;
			mState = State.FAIL;
		} catch (Exception ex) {
			ex.printStackTrace();
			httpException = ex;
			running = false;
			mState = State.FAIL;
		}
		return buf;
	}

	/**
	 * 子类重帮写。对服务器返回的数据进行自己的处理后调用此用法着意所在
	 */
	protected synchronized void processResult(byte[] bytes) {
		p("processResult......");
		// Listeners that are not DataResultListener receive no callback at all.
		if (resultListener instanceof DataResultListener) {
			DataResultListener dataResultListener = (DataResultListener) resultListener;
			// The choice rests only on httpException. Example: after a NONET pass with no stored
			// exception, onResultSucc gets NONET and null bytes.
			if (httpException != null) {
				dataResultListener.onResultFail(mState, mTaskId, httpException);
			} else {
				dataResultListener.onResultSucc(mState, mTaskId, bytes);
			}

		}
	}

	public ResultListener getResultListener() {
		return resultListener;
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Replaces the POST form fields used by the next run.
	 */
	public void setSendListNameValuePair(List<NameValuePair> send) {
		sendData = send;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
