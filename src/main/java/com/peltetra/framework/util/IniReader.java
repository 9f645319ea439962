package com.peltetra.framework.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a file of key=value lines from assets.
 */
public class IniReader {
    private final Properties mProperties = new Properties();

    /** The third argument is passed by the callers but not used: the file always comes from assets. */
    public IniReader(Context context, String fileName, boolean unused) throws IOException {
        // A missing file throws IOException from the constructor rather than leaving an empty
        // reader.
        InputStream in = context.getAssets().open(fileName);
        try {
            mProperties.load(in);
        } finally {
            // Closed even when load fails.
            in.close();
        }
    }

    /** The value of the key, or null when the file has no such key. */
    public String getPropertyValue(String key) {
        return mProperties.getProperty(key);
    }
}
