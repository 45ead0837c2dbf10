/*
 * Sends SDK log calls at five levels to Android's Log and to Tracker.record, and behaves
 * differently depending on BuildFlags.debug. Each public method fixes a level and two flags, force
 * and remote, then hands off to write, or to writeThrowable when a Throwable is passed. In debug
 * builds every call is printed under the caller's tag with a level prefix from STRINGS, and it is
 * also recorded unless it is remote. In release builds only forced calls get past the first check.
 * The caller's tag is replaced by a table entry, the record is made before the minLevel check, and
 * only printing is filtered by that threshold.
 */
package com.apptimize;

import android.util.Log;

public class Logger
{
    /**
     * This threshold is checked only in release builds. A call is printed only when its level's
     * ordinal is not lower than this one's, so the LogLevel enum's declaration order decides what
     * passes. The static block sets it and setLevel replaces it.
     */
    private static ApptimizeOptions.LogLevel minLevel;
    public static int sessionMode = 0;
    /**
     * Filled by the static block. Entries 6 and 3 are the release tags for write and
     * writeThrowable. Entries 7 to 11 are write's per-level prefixes, and 0 to 2, 4 and 5 are
     * writeThrowable's.
     */
    private static final String[] STRINGS;
    /**
     * Tag for the log(...) trace helpers. Its initializer comes first in the source, so it is set
     * before the static block runs.
     */
    private static final String TRACE_TAG = Logger.class.getSimpleName();

    // Decodes the obfuscated string table.
    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        // Each character is XORed with a key chosen by its position modulo 5, so the five keys
        // repeat every five characters. For example, positions 0, 5 and 10 all use 72. The result
        // is interned and written back into the same slot.
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length)
            {
                int key;
                switch (pos % 5)
                {
                    case 0:
                        key = 72;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 57;
                        break;
                    case 3:
                        key = 61;
                        break;
                    default:
                        key = 126;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            encoded[index] = new String(chars).intern();
        }
        STRINGS = encoded;
        // Default threshold until setLevel is called.
        minLevel = ApptimizeOptions.LogLevel.VERBOSE;
    }

    /**
     * Matters only in release builds. The level must not be null, because write and writeThrowable
     * call ordinal() on it.
     */
    public static void setLevel(ApptimizeOptions.LogLevel level)
    {
        minLevel = level;
    }

    /**
     * Rebuilds the cause chain as plain Throwables that keep each message but only the top stack
     * frame. For example, an exception with 40 frames whose cause has 12 becomes two Throwables
     * with one frame each. The original exception classes are lost, and the recursion is as deep
     * as the cause chain.
     */
    private static Throwable trimThrowable(Throwable e)
    {
        if (e == null) {
            return null;
        }
        final Throwable trimmed = new Throwable(e.getMessage(), trimThrowable(e.getCause()));
        // An empty trace needs its own branch, because reading element 0 would throw.
        if (e.getStackTrace().length == 0) {
            trimmed.setStackTrace(new StackTraceElement[0]);
        } else {
            trimmed.setStackTrace(new StackTraceElement[] { e.getStackTrace()[0] });
        }
        return trimmed;
    }

    /**
     * Delegates to Log.getStackTraceString, which renders the throwable together with its causes.
     */
    public static String stackTraceToString(final Throwable e) {
        return android.util.Log.getStackTraceString(e);
    }

    /**
     * Not forced and not remote, so in release builds this returns at once without recording or
     * printing. The same holds for the other plain-level methods.
     */
    public static void debug(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message);
    }

    public static void debugThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message, throwable);
    }

    public static void error(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message);
    }

    public static void errorThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message, throwable);
    }

    public static void info(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.INFO, false, false, tag, message);
    }

    public static void infoThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.INFO, false, false, tag, message, throwable);
    }

    public static void verbose(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, message);
    }

    // The SDK's trace log: verbose lines, with a value when there is one.
    static void log(final String message)
    {
        // Goes through verbose without force, so in release builds trace lines are neither
        // recorded nor printed.
        verbose(TRACE_TAG, message);
    }

    static void log(final String message, final Object value)
    {
        // The value is appended with no separator, and string concatenation renders a null value
        // as the text null.
        verbose(TRACE_TAG, message + value);
    }

    public static void warning(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message);
    }

    public static void warningThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message, throwable);
    }

    /**
     * Forced methods get past the release-build gate. In debug builds force changes nothing.
     */
    public static void debugForced(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, message);
    }

    public static void errorForced(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message);
    }

    public static void errorForcedThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message, throwable);
    }

    public static void infoForced(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.INFO, true, false, tag, message);
    }

    public static void infoForcedThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.INFO, true, false, tag, message, throwable);
    }

    public static void verboseForced(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, message);
    }

    public static void warningForced(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message);
    }

    public static void warningForcedThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message, throwable);
    }

    /**
     * Remote methods skip Tracker.record but still print. Without force, they are dropped in
     * release builds just like the plain ones.
     */
    public static void debugRemote(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message);
    }

    public static void debugRemoteThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message, throwable);
    }

    public static void errorRemote(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message);
    }

    public static void errorRemoteThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message, throwable);
    }

    public static void infoRemote(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.INFO, false, true, tag, message);
    }

    public static void infoRemoteThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.INFO, false, true, tag, message, throwable);
    }

    public static void warningRemote(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message);
    }

    public static void warningRemoteThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message, throwable);
    }

    /**
     * Forced and remote: printed in release builds when minLevel allows, and never passed to
     * Tracker.record.
     */
    public static void debugForcedRemote(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, message);
    }

    public static void errorForcedRemote(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message);
    }

    public static void errorForcedRemoteThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message, throwable);
    }

    public static void infoForcedRemote(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.INFO, true, true, tag, message);
    }

    public static void verboseForcedRemote(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, message);
    }

    public static void warningForcedRemote(final String tag, final String message)
    {
        write(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message);
    }

    public static void warningForcedRemoteThrowable(final String tag, final String message, final Throwable throwable)
    {
        writeThrowable(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message, throwable);
    }

    /**
     * The order in the release branch matters: force gate first, then recording, then the minLevel
     * check. A forced message below the threshold is therefore still recorded but not printed.
     */
    private static void write(final ApptimizeOptions.LogLevel level, final boolean force, final boolean isRemote, final String tag, final String message)
    {
        if (!BuildFlags.debug)
        {
            if (!force)
                return;

            // In release builds the caller's tag is discarded, and both the record and the printed
            // line use this table entry.
            String releaseTag = STRINGS[6];

            if (!isRemote) {
                Tracker.record(level.getTag(), releaseTag, message, null);
            }

            // Example: with minLevel at ordinal 2, a call at ordinal 1 is recorded above but
            // returns here, while a call at ordinal 2 or higher is printed.
            if (minLevel.ordinal() > level.ordinal())
                return;

            switch (level)
            {
                case VERBOSE:
                    Log.v(releaseTag, STRINGS[7] + message);
                    break;
                case DEBUG:
                    Log.d(releaseTag, STRINGS[8] + message);
                    break;
                case INFO:
                    Log.i(releaseTag, STRINGS[10] + message);
                    break;
                case WARNING:
                    Log.w(releaseTag, STRINGS[9] + message);
                    break;
                case ERROR:
                    Log.e(releaseTag, STRINGS[11] + message);
                    break;
            }
        }
        else
        {
            // Debug builds apply neither the force gate nor minLevel, so every call prints under
            // the caller's own tag.
            if (!isRemote) {
                Tracker.record(level.getTag(), tag, message, null);
            }

            switch (level)
            {
                case VERBOSE:
                    Log.v(tag, STRINGS[7] + message);
                    break;
                case DEBUG:
                    Log.d(tag, STRINGS[8] + message);
                    break;
                case INFO:
                    Log.i(tag, STRINGS[10] + message);
                    break;
                case WARNING:
                    Log.w(tag, STRINGS[9] + message);
                    break;
                case ERROR:
                    Log.e(tag, STRINGS[11] + message);
                    break;
            }
        }
    }

    /**
     * Same flow as write, but with its own table entries for the tag and prefixes. The throwable
     * is passed both to Tracker.record and to Log.
     */
    private static void writeThrowable(final ApptimizeOptions.LogLevel level, final boolean force, final boolean isRemote, final String tag, final String message, Throwable throwable)
    {
        if (!BuildFlags.debug)
        {
            if (!force)
                return;

            String releaseTag = STRINGS[3];

            // Trimming happens before recording, so while hooks are active both the record and the
            // printed trace carry only top frames. Debug builds never trim.
            if (HookManager.hasActiveHooks()) {
                throwable = trimThrowable(throwable);
            }

            if (!isRemote) {
                Tracker.record(level.getTag(), releaseTag, message, throwable);
            }

            // As in write, the record has already been made, so this check only controls what
            // reaches Log.
            if (minLevel.ordinal() > level.ordinal()) {
                return;
            }

            switch (level) {
                case VERBOSE:
                    Log.v(releaseTag, STRINGS[5] + message, throwable);
                    break;
                case DEBUG:
                    Log.d(releaseTag, STRINGS[4] + message, throwable);
                    break;
                case INFO:
                    Log.i(releaseTag, STRINGS[0] + message, throwable);
                    break;
                case WARNING:
                    Log.w(releaseTag, STRINGS[1] + message, throwable);
                    break;
                case ERROR:
                    Log.e(releaseTag, STRINGS[2] + message, throwable);
                    break;
            }
        }
        else
        {
            // Here the throwable reaches Tracker.record and Log unchanged.
            if (!isRemote) {
                Tracker.record(level.getTag(), tag, message, throwable);
            }

            switch (level) {
                case VERBOSE:
                    Log.v(tag, STRINGS[5] + message, throwable);
                    break;
                case DEBUG:
                    Log.d(tag, STRINGS[4] + message, throwable);
                    break;
                case INFO:
                    Log.i(tag, STRINGS[0] + message, throwable);
                    break;
                case WARNING:
                    Log.w(tag, STRINGS[1] + message, throwable);
                    break;
                case ERROR:
                    Log.e(tag, STRINGS[2] + message, throwable);
                    break;
            }
        }
    }
}
