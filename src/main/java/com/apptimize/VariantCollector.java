/*
 * Visitor that appends every visited Variant to the caller's list in visit order; other element
 * types fall through to AcceptAllFilter.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends AcceptAllFilter {
    final List variants;
    final V4Config experiment;

    VariantCollector(V4Config experiment, List variants) {
        this.experiment = experiment;
        this.variants = variants;
    }

    @Override
    public boolean visit(Variant variant) {
        variants.add(variant);
        return true;
    }

}
