package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class JsonResponseParser extends ResponseHandler<JSONObject> {

    final ApiClient apiClient;

    @Override
    public JSONObject parse(InputStream content) throws IOException {
        try {
            return apiClient.parser.parse(content);
        } catch (ResponseParseException exception) {
            throw new IOException(exception);
        }
    }

    /**
     * Create a new handler for a post of the given body content.
     *
     * @param apiClient The client this handler belongs to.
     * @param baseId    The start of the request id.
     * @param body      The post body content.
     */
    public JsonResponseParser(ApiClient apiClient, String baseId, String body) {
        super(apiClient, null);
        this.apiClient = apiClient;
        this.id = baseId + apiClient.prefix + STRINGS[1] + Math.abs((long) apiClient.random.nextInt());
        this.body = body;
        this.path = STRINGS[0];
    }

    private static final String[] STRINGS = {
            decode(""), decode("")
    };

    /**
     * Decode a string constant stored in encoded form.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
