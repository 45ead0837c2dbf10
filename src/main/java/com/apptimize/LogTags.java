package com.apptimize;

/**
 * The tags of the SDK's log lines that no single class owns.
 */
final class LogTags {
    /**
     * getSimpleName gives "LogTags", so renaming the class changes the tag.
     */
    static final String TAG = LogTags.class.getSimpleName();

    private LogTags() {
    }
}
