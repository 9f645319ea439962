/*
 * Posts a JSON body on a new thread per call, appending the body's MD5 hex to the given url, and
 * hands either the answer text or an error string to the listener on the activity's UI thread;
 * exactly one listener method runs per call.
 */
package com.dratalix.sdk.tools;

import android.app.Activity;

import com.dratalix.sdk.inter.SqHttpCallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向SDK服务器发送请求：数据以JSON发送，地址中的sign=后补上请求体的MD5
 */
public class SqHttpTool {
	private static SqHttpTool instance;

	public static SqHttpTool getInstance() {
		if (instance == null) {
			instance = new SqHttpTool();
		}
		return instance;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// BigInteger(1, …) reads the digest as positive and %032x pads with leading zeros, so the
		// hex is always 32 characters even when the digest starts with a zero byte.
		return String.format("%032x", new BigInteger(1, digest));
	}

	/**
	 * 在子线程发送，结果在activity的主线程回调
	 */
	public void postSq(final Activity activity, final String url, Map<String, Object> data,
			final SqHttpCallBackListener listener) {
		final String body = new JSONObject(data).toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				String error = null;
				try {
					// The url is used as a prefix: the 32 hex characters are appended with no
					// separator.
					HttpURLConnection connection = (HttpURLConnection) new URL(url + md5(body)).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					int code = connection.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;) {
							bytes.write(buffer, 0, n);
						}
						in.close();
						result = bytes.toString("UTF-8");
					} else {
						// Any status other than 200 fails with a message such as "http 500", and
						// the body is not read.
						error = "http " + code;
					}
					connection.disconnect();
				} catch (Exception e) {
					// Exceptions, such as a timeout after 10 s, fail with the exception's text.
					error = e.toString();
				}
				SqLog.d("postSq " + url + " -> " + (result != null ? result : error));
				final String answer = result;
				final String failure = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (answer != null) {
							listener.onSuccess(answer);
						} else {
							listener.onFailure(failure);
						}
					}
				});
			}
		}).start();
	}
}
