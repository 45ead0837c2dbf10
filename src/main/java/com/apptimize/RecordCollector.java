package com.apptimize;

import java.util.List;

class RecordCollector extends AcceptAllFilter {
    final Experiment2 experiment;
    final List<Target2> records;

    RecordCollector(Experiment2 experiment, List<Target2> records) {
        this.experiment = experiment;
        this.records = records;
    }

    @Override
    public boolean visit(Build2 build) {
        build.collectItems(records);
        return true;
    }
}
