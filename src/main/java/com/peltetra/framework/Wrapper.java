/*
 * Holds the framework config, parsed lazily from an asset and cached in a static field, and the
 * one HTTP path the wrappers share. getDeveloperInfo flattens the developerInfo section into
 * strings, and getConfigParm looks up section, entry and key with an empty-string fallback. post
 * strips the address out of a copied parameter table, sends the rest form-encoded from a new
 * thread, and always answers the listener on the main thread through PluginWrapper.
 */
package com.peltetra.framework;

import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the framework config (assets/rsdk_config.json) and posts requests to the framework server.
 */
public class Wrapper {
    private static final String LOG_TAG = "Wrapper";
    private static final String CONFIG_FILE = "rsdk_config.json";
    /**
     * Set only after a successful parse; a failed read is not cached, so the next call tries
     * again.
     */
    private static JSONObject sConfig;

    /** The framework config, read once PluginWrapper.init has given the context. */
    static JSONObject getConfig() {
        if (sConfig == null) {
            try {
                // Needs PluginWrapper.init first; a null context throws here and is caught like a
                // missing or malformed file.
                sConfig = new JSONObject(readAll(PluginWrapper.getContext().getAssets().open(CONFIG_FILE)));
            } catch (Exception e) {
                Log.e(LOG_TAG, "can't read " + CONFIG_FILE, e);
                return new JSONObject();
            }
        }
        return sConfig;
    }

    /** The developer info: the framework server's addresses and the channel settings. */
    public static Hashtable<String, String> getDeveloperInfo() {
        Hashtable<String, String> info = new Hashtable<>();
        JSONObject developerInfo = getConfig().optJSONObject("developerInfo");
        if (developerInfo != null) {
            for (Iterator<String> keys = developerInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns non-string values into text, so a port of 8080 comes back as
                // "8080".
                info.put(key, developerInfo.optString(key));
            }
        }
        return info;
    }

    public static String getSDKParm_r_order_url(String serverName) {
        return getConfigParm("servers", serverName, "r_order_url");
    }

    public static String getSDKParm_r_nofify_url(String serverName) {
        return getConfigParm("servers", serverName, "r_nofify_url");
    }

    /** The key of one entry of a config section, or "" when there is none. */
    static String getConfigParm(String section, String name, String key) {
        // For example getConfigParm("servers", name, "r_order_url") reads
        // servers.<name>.r_order_url; a missing section, entry or key gives "".
        JSONObject entries = getConfig().optJSONObject(section);
        JSONObject entry = entries == null ? null : entries.optJSONObject(name);
        return entry == null ? "" : entry.optString(key);
    }

    /**
     * Posts every entry but urlKey, form-encoded, to the address under urlKey, on a background
     * thread. The answer, or the failure, reaches the listener on the main thread.
     */
    static void post(Map<String, String> params, final String urlKey, final SdkHttpListener listener) {
        final Hashtable<String, String> data = new Hashtable<>(params);
        // Removing the address keeps it out of the body, and the copy leaves the caller's table
        // unchanged. A missing key gives null, which makes the connection attempt throw and ends
        // in onError.
        final String url = data.remove(urlKey);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    StringBuilder body = new StringBuilder();
                    // Hashtable order is unspecified, so the server must not depend on field
                    // order.
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // URLEncoder turns a space into + and & into %26, so values cannot break
                        // the a=1&b=2 form.
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Any status other than 200 leaves response null, and its body is not read.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        response = readAll(connection.getInputStream());
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "post to " + url + " failed", e);
                }
                final String answer = response;
                // Posted even on success, so the listener runs on the main thread and never on
                // this worker.
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8, whatever charset the server declared.
        return out.toString("UTF-8");
    }
}
