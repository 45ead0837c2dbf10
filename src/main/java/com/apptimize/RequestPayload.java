package com.apptimize;

import org.json.JSONObject;

/**
 * A record that carries only what every record carries.
 */
class RequestPayload extends JsonRecord {

    public static RequestBuilder<?> create() {
        return new TrackingBuilder(BuilderContext.REQUEST);
    }

    protected RequestPayload(RequestBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeExtras(JSONObject json) {
    }
}
