package com.apptimize;

import java.util.List;
import java.util.Objects;

/**
 * Runs once the editor's targets are applied: unless the configuration changed meanwhile, the tracked trees take it
 * again.
 */
class TargetsCallback extends Flags {
    final ViewTreeTracker outer;
    final Integer revision;

    TargetsCallback(ViewTreeTracker outer, Integer revision, List targets) {
        this.outer = outer;
        this.revision = revision;
    }

    @Override
    public void run() {
        // Objects.equals counts two nulls as equal, so a null revision still reloads when the
        // config has no version.
        if (Objects.equals(revision, outer.config.getVersion())) {
            outer.reload();
        }
    }
}
