package com.apptimize;

import java.util.function.Supplier;

/**
 * A payload made of a provided value and two more values.
 */
class PayloadSource {
    Supplier<?> provider;
    Object primaryValue;
    Object secondaryValue;
}
