/*
 * Concrete limit builder whose self() returns this, so inherited setLimit chains yield a
 * ConfigBuilder.
 */
package com.apptimize;

class ConfigBuilder extends AbstractLimitBuilder<ConfigBuilder> {
    protected ConfigBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected ConfigBuilder self() {
        return this;
    }
}
