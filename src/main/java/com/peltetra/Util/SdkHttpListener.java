package com.peltetra.Util;

/**
 * The answer of a request to the framework server, or its failure.
 */
public interface SdkHttpListener {
    void onResponse(String response);

    /**
     * Called without detail, for a non-200 status or any exception.
     */
    void onError();
}
