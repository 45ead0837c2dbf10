/*
 * A tree visitor that appends the items of each ConfigRecord it visits to the caller's list and
 * returns true for each one.
 */
package com.apptimize;

import java.util.List;

class RecordCollector extends AcceptAllFilter {
    final V4Config experiment;
    final List<ListItem> records;

    RecordCollector(V4Config experiment, List<ListItem> records) {
        this.experiment = experiment;
        this.records = records;
    }

    @Override
    public boolean visit(ConfigRecord build) {
        build.collectItems(records);
        return true;
    }
}
