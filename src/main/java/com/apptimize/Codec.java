package com.apptimize;

import org.json.JSONException;

/**
 * Converts values between an input form I and an output form O.
 */
interface Codec<I, O> {
    /**
     * encode takes the output form and gives the input form. decode goes the other way.
     */
    I encode(O value) throws JSONException;

    O decode(I value) throws JSONException;

    Class<I> getInputType();

    Class<O> getOutputType();
}
