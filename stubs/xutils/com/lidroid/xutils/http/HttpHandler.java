// Stand-in for xUtils 2.x HttpHandler: runs one request of HttpUtils.send with java.net.HttpURLConnection on a
// background thread and delivers the outcome to the RequestCallBack on the main looper; BitmapUtils fetches pictures
// through load(). Written for this app's calls.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.NameValuePair;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpHandler implements Runnable {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<String> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
	}

	public void start() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
		EXECUTOR.execute(this);
	}

	@Override
	public void run() {
		try {
			final String body = new String(load(method, url, params, this), "UTF-8").trim();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<String>(body));
				}
			});
		} catch (IOException e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			fail(new HttpException(msg, e), msg);
		} catch (HttpException e) {
			fail(e, e.getMessage());
		}
	}

	private void fail(final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private void progress(final long total, final long current, final boolean isUploading) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	/**
	 * Sends the request and reads the whole reply body. Query-string parameters go into the URL for every method;
	 * a POST with file parameters is multipart/form-data, else with body parameters a form body, else an empty body.
	 * A status of 300 or more throws HttpException.
	 */
	public static byte[] load(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		return load(method, url, params, null);
	}

	private static byte[] load(HttpRequest.HttpMethod method, String url, RequestParams params, HttpHandler progress)
			throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				if (params != null && !params.fileParams.isEmpty()) {
					writeMultipart(conn, params.fileParams, progress);
				} else if (params != null && !params.bodyParams.isEmpty()) {
					byte[] form = encode(params.bodyParams).getBytes("UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(form.length);
					OutputStream out = conn.getOutputStream();
					try {
						out.write(form);
					} finally {
						out.close();
					}
				} else {
					conn.setFixedLengthStreamingMode(0);
					conn.getOutputStream().close();
				}
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				String reason = conn.getResponseMessage();
				throw new HttpException(reason != null ? reason : String.valueOf(status));
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// Reply progress is reported once, after the whole body has been read, with current
			// equal to total, so onLoading never sees a partly read reply; the xUtils handler
			// reports it while it reads.
			if (progress != null) {
				progress.progress(out.size(), out.size(), false);
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static String withQuery(String url, RequestParams params) throws IOException {
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? '?' : '&') + encode(params.getQueryStringParams());
	}

	/** name=value pairs joined by '&', URL-encoded as UTF-8. */
	private static String encode(List<NameValuePair> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
			if (p.getValue() != null) {
				sb.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** One part per file, named by its key and sent with the file's name. */
	private static void writeMultipart(HttpURLConnection conn, Map<String, File> files, HttpHandler progress)
			throws IOException {
		String boundary = "----xutils" + System.nanoTime();
		List<byte[]> heads = new ArrayList<byte[]>();
		long length = 0;
		for (Map.Entry<String, File> e : files.entrySet()) {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			heads.add(head);
			length += head.length + e.getValue().length() + 2;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		length += tail.length;

		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(length);
		OutputStream out = conn.getOutputStream();
		try {
			long written = 0;
			int i = 0;
			byte[] buf = new byte[8192];
			for (File file : files.values()) {
				byte[] head = heads.get(i++);
				out.write(head);
				InputStream in = new FileInputStream(file);
				try {
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write('\r');
				out.write('\n');
				written += head.length + file.length() + 2;
				if (progress != null) {
					progress.progress(length, written, true);
				}
			}
			out.write(tail);
		} finally {
			out.close();
		}
	}
}
