/*
 * Holds one label string set by a chainable setter and builds a StringPayload from itself. The
 * payload reads the label through value(), which stays null if never set.
 */
package com.apptimize;

public abstract class LabelBuilder<T extends LabelBuilder<T>> extends BaseBuilder<T, StringPayload> {

    private String label;

    public LabelBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public T setLabel(final String label) {
        this.label = label;
        return self();
    }

    String value() {
        return label;
    }

    @Override
    public StringPayload build() {
        return new StringPayload(this);
    }
}
