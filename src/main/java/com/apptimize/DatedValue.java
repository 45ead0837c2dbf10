/*
 * Holds a date and a string value in final fields; only code in this package can build one, while
 * both getters are public.
 */
package com.apptimize;

import java.util.Date;

/**
* DatedValue object containing date and value string
*/
public class DatedValue {
    private final Date date;
    private final String value;

    DatedValue(Date date, String value) {
        this.date = date;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }
}
