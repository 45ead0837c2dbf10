package com.apptimize;

public class PayloadBuilder extends AbstractPayloadBuilder<PayloadBuilder> {
    protected PayloadBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public PayloadBuilder getSelf() {
        return this;
    }
}
