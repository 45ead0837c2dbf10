/*
 * A JsonRecord of the TIMED context whose toJson output adds three longs read from a retry
 * builder: delay, max age and jitter.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimedRecord extends JsonRecord {
    private long firstValue;
    private long secondValue;
    private long thirdValue;

    public static RetryBuilder<?> create() {
        return new SegmentBuilder(BuilderContext.TIMED);
    }

    protected TimedRecord(RetryBuilder<?> builder) {
        super(builder);
        this.firstValue = RetryBuilder.getDelayMillis(builder);
        this.secondValue = RetryBuilder.getMaxAgeMillis(builder);
        this.thirdValue = RetryBuilder.getJitterMillis(builder);
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        json.put("", firstValue);
        json.put("", secondValue);
        json.put("", thirdValue);
    }

    /**
     * Left empty, so toLabelJson holds only the type label and none of the three values.
     */
    @Override
    protected void writeFields(JSONObject json) {}
}
