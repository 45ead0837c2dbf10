/*
 * Concrete query builder whose self() returns this, so inherited setter chains yield a
 * PayloadBuilder.
 */
package com.apptimize;

public class PayloadBuilder extends AbstractQueryBuilder<PayloadBuilder> {
    protected PayloadBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public PayloadBuilder self() {
        return this;
    }
}
