/*
 * Chooses this device's rollout stage once, in initialize, and keeps it in static state read by
 * getStateValue and the three is-methods. A stage number read from a file can override the choice;
 * otherwise the stage comes from comparing a fraction taken from the device UUID with each stage's
 * fraction. Whether the criteria bypass sampling decides which of the two paths below applies.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SamplingManager
{
    private static final String TAG;
    private static RolloutStage stage;
    private static RolloutStage overrideStage;
    private static final String[] strings;
    
    public static void initialize(final Context context, final String uuidString, final RolloutCriteria rolloutCriteria) {
        final boolean flag = Apptimize.controlFlag;
        // Starts at DISABLED, so a UUID that fails to parse returns early with the device
        // disabled, even if loadState found an override.
        SamplingManager.stage = RolloutStage.DISABLED;
        loadState(context);
        UUID uuid;
        try {
            uuid = UUID.fromString(uuidString);
        }
        catch (Exception ex) {
            return;
        }
        decided:
        {
            bypassed:
            {
                // With a bypass no UUID sampling is done: an override wins, else enabled criteria
                // give ENABLED, else DISABLED.
                if (!rolloutCriteria.isSamplingBypassed()) {
                    break bypassed;
                }
                if (SamplingManager.overrideStage != RolloutStage.UNSET) {
                    SamplingManager.stage = SamplingManager.overrideStage;
                    // When Apptimize.controlFlag is true these breaks are skipped, so each later
                    // assignment replaces the earlier one and the last one reached stands.
                    if (!flag) {
                        break decided;
                    }
                }
                if (rolloutCriteria.isEnabled()) {
                    SamplingManager.stage = RolloutStage.ENABLED;
                    if (!flag) {
                        break decided;
                    }
                }
                SamplingManager.stage = RolloutStage.DISABLED;
                if (!flag) {
                    break decided;
                }
            }
            // Without a bypass the stage is chosen by sampling the device UUID, unless overridden.
            if (SamplingManager.overrideStage != RolloutStage.UNSET) {
                SamplingManager.stage = SamplingManager.overrideStage;
                if (!flag) {
                    break decided;
                }
            }
            enabled:
            {
                if (!rolloutCriteria.isEnabled()) {
                    break enabled;
                }
                // A device sampled under the ENABLED fraction becomes ENABLED, and becomes FULL if
                // it is also under the FULL fraction; a device that fails the first check is
                // EXCLUDED and the decision ends.
                SamplingManager.stage = isInRollout(uuid, RolloutStage.ENABLED) ? RolloutStage.ENABLED : RolloutStage.EXCLUDED;
                if (SamplingManager.stage != RolloutStage.ENABLED || !isInRollout(uuid, RolloutStage.FULL)) {
                    break decided;
                }
                SamplingManager.stage = RolloutStage.FULL;
                if (!flag) {
                    break decided;
                }
            }
            // With criteria not enabled, a sample under the LIMITED fraction gives LIMITED, then
            // FULL is tried, and a device matching neither stays DISABLED.
            if (isInRollout(uuid, RolloutStage.LIMITED)) {
                SamplingManager.stage = RolloutStage.LIMITED;
                if (!flag) {
                    break decided;
                }
            }
            if (isInRollout(uuid, RolloutStage.FULL)) {
                SamplingManager.stage = RolloutStage.FULL;
            }
        }
        Logger.debugRemote(SamplingManager.TAG, SamplingManager.strings[0] + SamplingManager.stage.getValue());
    }
    
    public static int getStateValue() {
        return SamplingManager.stage.getValue();
    }
    
    public static boolean isActive() {
        return SamplingManager.stage == RolloutStage.ENABLED || SamplingManager.stage == RolloutStage.FULL;
    }
    
    public static boolean isLimited() {
        return SamplingManager.stage == RolloutStage.LIMITED;
    }
    
    public static boolean isFullyActive() {
        return SamplingManager.stage == RolloutStage.FULL;
    }
    
    private static boolean isInRollout(final UUID uuid, final RolloutStage rolloutStage) {
        // The low 28 bits are divided by 268435455 (2^28 - 1), giving a sample from 0 to 1; low
        // bits 0x8000000 give about 0.5, which is in the rollout only if the stage's fraction
        // exceeds that. An override equal to the requested stage always counts.
        return SamplingManager.overrideStage == rolloutStage || (uuid.getLeastSignificantBits() & 0xFFFFFFFL) / 268435455.0 < rolloutStage.getFraction();
    }
    
    private static void loadState(final Context context) {
        final boolean flag = Apptimize.controlFlag;
        // Reset first so that a missing or unusable file leaves no override from an earlier call.
        SamplingManager.overrideStage = RolloutStage.UNSET;
        long value = SamplingManager.overrideStage.getValue();
        // An override stage value may be stored in a file.
        final String content = DeviceId.readFirstToken(new File(SamplingManager.strings[1], SamplingManager.strings[3]));
        if (content != null) {
            try {
                value = Long.parseLong(content);
            }
            catch (Exception ex) {
                Logger.errorForcedRemoteThrowable(SamplingManager.TAG, SamplingManager.strings[4] + content, ex);
            }
        }
        // The first stage whose value equals the number becomes the override, and a number
        // matching none leaves UNSET; with the control flag true only the first candidate is
        // checked.
        for (final RolloutStage candidate : RolloutStage.values()) {
            if (candidate.getValue() == value) {
                SamplingManager.overrideStage = candidate;
                if (!flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        if (content != null) {
            Logger.debugRemote(SamplingManager.TAG, SamplingManager.strings[2] + SamplingManager.overrideStage.getValue());
        }
    }
    
    static {
        // Strings are stored XOR-encoded with a repeating five-value key.
        final String[] encoded = { "", "", "", "", "" };
        final int[] key = { 103, 20, 3, 75, 34 };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char)(chars[i] ^ key[i % 5]);
            }
            strings[n] = new String(chars).intern();
        }
        TAG = SamplingManager.class.getSimpleName();
        // Until initialize runs, the stage is UNSET, so isActive, isLimited and isFullyActive all
        // return false.
        SamplingManager.stage = RolloutStage.UNSET;
        SamplingManager.overrideStage = RolloutStage.UNSET;
    }
}
