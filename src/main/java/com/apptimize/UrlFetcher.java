package com.apptimize;

/**
 * Fetches JSON objects from URLs on the SDK's thread pool.
 */
class UrlFetcher {
    static final String logTag = UrlFetcher.class.getSimpleName();

    final ResponseParser parser = new ResponseParser();

    /** Fetches the URL in the background and hands its JSON object (or null) to the callback. */
    void fetch(String url, ObjectCallback callback) {
        // The task is built per call, so concurrent fetches share only the parser.
        new UrlFetchTask(this, url, callback).run();
    }
}
