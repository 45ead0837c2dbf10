/*
 * Concrete request builder whose self() returns this, so inherited chains yield a TrackingBuilder.
 */
package com.apptimize;

public class TrackingBuilder extends RequestBuilder<TrackingBuilder> {
    protected TrackingBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public TrackingBuilder self() {
        return this;
    }
}
