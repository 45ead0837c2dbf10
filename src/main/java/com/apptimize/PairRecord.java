/*
 * A JsonRecord of the PAIR context that adds two long values, taken from a timed builder's timeout
 * and interval, to its toJson output.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

 class PairRecord
   extends JsonRecord
 {
   private long startValue;
   private long endValue;
   
   public static AbstractTimedBuilder<?> create()
   {
     return new TimedBuilder(BuilderContext.PAIR);
   }
   
   protected PairRecord(AbstractTimedBuilder<?> timedBuilder)
   {
     super(timedBuilder);
     startValue = AbstractTimedBuilder.getTimeoutMillis(timedBuilder);
     endValue = AbstractTimedBuilder.getIntervalMillis(timedBuilder);
   }
   
   @Override
   protected void writeExtras(JSONObject json) throws JSONException
   {
     json.put("", startValue);
     json.put("", endValue);
   }
   
   /**
    * Left empty, so label JSON carries only the type label and not the two values.
    */
   @Override
   protected void writeFields(JSONObject json) {}
 }
