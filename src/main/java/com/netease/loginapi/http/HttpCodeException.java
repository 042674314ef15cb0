package com.netease.loginapi.http;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

/**
 * Thrown when the server answers with a status outside 200..300.
 */
public class HttpCodeException extends Exception {

    private static final long serialVersionUID = 1L;

    private final StatusLine status;
    private String body;

    public HttpCodeException(StatusLine status, HttpEntity entity) {
        // The message is the status line text, e.g. "HTTP/1.1 503 Service Unavailable".
        super(String.valueOf(status));
        this.status = status;
        // Reading the body also releases the connection back to the pool.
        if (entity != null) {
            try {
                body = EntityUtils.toString(entity);
            } catch (Exception e) {
                // the status alone is reported
            }
        }
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    @Override
    public String toString() {
        // The body, when it was read, follows the status line so a log shows the server's error
        // text too.
        StringBuilder sb = new StringBuilder("HttpCodeException: ").append(status);
        if (body != null && body.length() > 0) {
            sb.append(" ").append(body);
        }
        return sb.toString();
    }
}
