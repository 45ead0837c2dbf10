package com.apptimize;

import java.util.List;

/**
 * The rules of a configuration: which users it targets and how it buckets them.
 */
interface Attributes {
    /**
     * Targeting picks the users. Bucketing splits them among variants.
     */
    List<Condition> getTargetingRules();

    List<Condition> getBucketingRules();
}
