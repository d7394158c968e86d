package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import com.cylefen.android.service.Notification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Runs one request on the thread it is started on. With only a url, the bytes found there are
 * handed to onPostExecute(byte[], boolean). With params, they are posted form-encoded and the
 * answer is handed to onPostExecute(String, ArrayList): null on failure, and parsed into
 * notifications when parse is true. Both callbacks run on the main thread.
 */
public class AsyncDownload implements Runnable {

	protected String url;
	private RequestParams params;
	private boolean parse;

	public AsyncDownload(String url) {
		this.url = url;
	}

	public AsyncDownload(String url, RequestParams params) {
		this(url, params, true);
	}

	public AsyncDownload(String url, RequestParams params, boolean parse) {
		this.url = url;
		this.params = params;
		this.parse = parse;
	}

	@Override
	public void run() {
		byte[] data = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (params != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(params.getParamString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				data = read(connection.getInputStream());
			}
			connection.disconnect();
		} catch (IOException e) {
			data = null;
		}

		final byte[] result = data;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (params == null) {
					onPostExecute(result, result != null);
				} else {
					String text = null;
					ArrayList<Notification> notes = null;
					if (result != null) {
						text = new String(result, StandardCharsets.UTF_8);
						if (parse) {
							notes = Notification.arrayFromJSON(text);
						}
					}
					onPostExecute(text, notes);
				}
			}
		});
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	protected void onPostExecute(byte[] data, boolean success) {
	}

	protected void onPostExecute(String result, ArrayList<Notification> notes) {
	}
}
