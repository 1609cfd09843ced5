/*
 * Static checks that throw IllegalArgumentException on out-of-range builder values, plus lookups
 * for power-save mode.
 */
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.os.PowerManager;

/**
 * Argument checks for CircularProgressDrawable.Builder and small helpers.
 */
class Utils {

    /**
     * No instances are made; every member is static.
     */
    private Utils() {
    }

    static void checkSpeed(float speed) {
        // Zero counts as invalid, so 0f throws just as a negative speed does.
        if (speed <= 0f) {
            throw new IllegalArgumentException("Speed must be > 0");
        }
    }

    static void checkPositive(float value, String name) {
        if (value <= 0f) {
            throw new IllegalArgumentException(name + " must be > 0");
        }
    }

    static void checkAngle(int angle) {
        // Both ends are allowed: 0 and 360 pass, while 361 throws.
        if (angle < 0 || angle > 360) {
            throw new IllegalArgumentException("Angle must be between 0 and 360, was " + angle);
        }
    }

    static void checkColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("Colors must not be null or empty");
        }
    }

    static PowerManager powerManager(Context context) {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    static boolean isPowerSaveModeEnabled(PowerManager powerManager) {
        // A missing PowerManager is read as power save being off.
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
