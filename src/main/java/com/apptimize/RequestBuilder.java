/*
 * Builder base with no fields of its own; build passes the builder to a new RequestPayload.
 */
package com.apptimize;

public abstract class RequestBuilder<T extends RequestBuilder<T>> extends BaseBuilder<T, RequestPayload> {
    public RequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public RequestPayload build() {
        return new RequestPayload(this);
    }
}
