package com.solsabex.framework.network;

/**
 * Outcome of one file download by {@link HttpExecutor}.
 */
public class HttpResult {

    /** Bytes received; the content length the server announced when it sent one. */
    public long contentLength;

    private final boolean success;

    public HttpResult(boolean success, long contentLength) {
        this.success = success;
        this.contentLength = contentLength;
    }

    public boolean isSuccess() {
        return success;
    }
}
