package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

/**
 * One request to the server through an ApiClient: its id, its body (null for a GET), its path
 * below the client's address, and how its answer is read.
 */
abstract class ResponseHandler<T> {
    protected String id;
    protected String body;
    protected String path;

    ResponseHandler(ApiClient apiClient, String path) {
        // id and body start null; the request stays a GET until body is set.
        this.path = path;
    }

    public abstract T parse(InputStream content) throws IOException;
}
