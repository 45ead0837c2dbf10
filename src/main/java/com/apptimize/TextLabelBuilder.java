/*
 * Concrete builder that fixes the self type of LabelBuilder, so chained setters keep returning
 * TextLabelBuilder.
 */
package com.apptimize;

class TextLabelBuilder extends LabelBuilder<TextLabelBuilder> {

    protected TextLabelBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected TextLabelBuilder self() {
        return this;
    }
}
