/*
 * Fluent builder step that reuses ItemsBuilder's methods and returns itself from self().
 */
package com.apptimize;

class FluentTask extends ItemsBuilder<FluentTask> {
    protected FluentTask(BuilderContext context) {
        super(context);
    }
    
    @Override
    protected FluentTask self() {
        return this;
    }
}
