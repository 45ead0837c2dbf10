/*
 * A JsonRecord with one int limit, taken from the builder at construction and added under the
 * "limit" key by writeExtras.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record that carries one limit.
 */
class LimitedPayload extends JsonRecord {
    private static final String LIMIT_KEY = "limit";

    private final int limit;

    public static AbstractLimitBuilder<?> create() {
        // The builder is a ConfigBuilder in the LIMITED context, typed only as
        // AbstractLimitBuilder.
        return new ConfigBuilder(BuilderContext.LIMITED);
    }

    protected LimitedPayload(AbstractLimitBuilder<?> builder) {
        super(builder);
        this.limit = AbstractLimitBuilder.getLimit(builder);
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        json.put(LIMIT_KEY, limit);
    }
}
