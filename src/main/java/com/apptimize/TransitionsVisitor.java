package com.apptimize;

/**
 * Keeps, for the experiment that the walk is in, the variant that the bucketing (AppVisitor) gives this user.
 */
class TransitionsVisitor extends ValueExtractor<OverrideSpec, Node> {
    private AppVisitor buckets;

    TransitionsVisitor() {
        super(OverrideSpec.class, null);
    }

    @Override
    protected Node map(OverrideSpec experiment) {
        // Chooses among the experiment's children; buckets must be set first, or this throws a
        // NullPointerException.
        return buckets.choose(experiment.getChildren());
    }

    static AppVisitor setBuckets(TransitionsVisitor visitor, AppVisitor buckets) {
        visitor.buckets = buckets;
        return buckets;
    }
}
