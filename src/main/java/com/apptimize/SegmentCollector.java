package com.apptimize;

import java.util.List;

/**
 * Collects the audience rules (the segments of users) of a configuration.
 */
class SegmentCollector extends AcceptAllFilter {
    final V4Config experiment;
    final List<AudienceRule> segments;

    SegmentCollector(V4Config experiment, List<AudienceRule> segments) {
        this.experiment = experiment;
        this.segments = segments;
    }

    @Override
    public boolean visit(AudienceRule audienceRule) {
        // The caller's list is filled in place; a rule reached twice is added twice.
        segments.add(audienceRule);
        return true;
    }
}
