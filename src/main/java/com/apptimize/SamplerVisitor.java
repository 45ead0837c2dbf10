/*
 * Logs one verbose line for each variant the walk reaches, and always lets the walk continue.
 */
package com.apptimize;

/**
 * Logs, for each variant that the walk reaches, whether it is forced, targeted and enrolled.
 */
class SamplerVisitor extends AcceptAllFilter {
    private static final String TAG = SamplerVisitor.class.getSimpleName();

    private EnvironmentSelector selector;
    private IdSetFilter reject;
    private TargetsFilter targets;

    @Override
    public boolean visit(Variant variant) {
        // Forced holds only when reject has ids and its value is true; every field must be set
        // first, or this throws NullPointerException.
        Logger.verbose(TAG, "Variant " + variant.getVariantId() + " forced " + (reject.hasIds() && reject.getValue())
                + " targeted " + selector.isRecording() + " enrolled " + targets.evaluate());
        return true;
    }

    /**
     * Each setter returns its argument so the call can be used inline in an expression.
     */
    static EnvironmentSelector setSelector(SamplerVisitor visitor, EnvironmentSelector selector) {
        visitor.selector = selector;
        return selector;
    }

    static IdSetFilter setReject(SamplerVisitor visitor, IdSetFilter reject) {
        visitor.reject = reject;
        return reject;
    }

    static TargetsFilter setTargets(SamplerVisitor visitor, TargetsFilter targets) {
        visitor.targets = targets;
        return targets;
    }
}
