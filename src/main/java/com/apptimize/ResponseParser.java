/*
 * Reads the whole stream as UTF-8 text and parses it into one JSONObject.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an answer of the server as one JSON object.
 */
final class ResponseParser {
    JSONObject parse(InputStream content) throws ResponseParseException {
        try {
            return new JSONObject(new String(Strings.readAll(content), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A failed read and text that is not one valid JSON object both surface as this single
            // checked type, with the cause kept.
            throw new ResponseParseException(e);
        }
    }
}
