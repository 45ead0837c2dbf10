package com.apptimize;

/**
 * Decides, for the variant that the walk is in, whether this user is enrolled in it: a forced variant when
 * variants are forced, else the variant that the bucketing chose, when its targeting and bucketing rules hold.
 */
class TargetsFilter extends ValueExtractor<Variant, Boolean> {
    private TransitionsVisitor transitions;
    private EnvironmentSelector selector;
    private IdSetFilter reject;

    TargetsFilter() {
        super(Variant.class, false);
    }

    @Override
    protected Boolean map(Variant variant) {
        // A reject filter that holds ids decides alone, ahead of the bucketing.
        if (reject.hasIds()) {
            return reject.getValue();
        }
        // Compared by identity: the chosen node must be this very variant object, and recording
        // and sampling must both hold.
        return transitions.getResult() == variant && selector.isRecording() && selector.isSampling();
    }

    boolean evaluate() {
        return getResult();
    }

    /**
     * Returns its argument so the wiring can be chained; all three setters must run before map
     * does.
     */
    static TransitionsVisitor setTransitions(TargetsFilter filter, TransitionsVisitor transitions) {
        filter.transitions = transitions;
        return transitions;
    }

    static EnvironmentSelector setSelector(TargetsFilter filter, EnvironmentSelector selector) {
        filter.selector = selector;
        return selector;
    }

    static IdSetFilter setReject(TargetsFilter filter, IdSetFilter reject) {
        filter.reject = reject;
        return reject;
    }
}
