package fr.castorflex.android.circularprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.PowerManager;

/**
 * Argument checks for a_2.a_3 and small helpers.
 */
class i {

    private i() {
    }

    static void a(float speed) {
        if (speed <= 0f) {
            throw new IllegalArgumentException("Speed must be > 0");
        }
    }

    static void a(float value, String name) {
        if (value <= 0f) {
            throw new IllegalArgumentException(name + " must be > 0");
        }
    }

    static void a(int angle) {
        if (angle < 0 || angle > 360) {
            throw new IllegalArgumentException("Angle must be between 0 and 360, was " + angle);
        }
    }

    static void a(int[] colors) {
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("Colors must not be null or empty");
        }
    }

    static float a(ValueAnimator animation) {
        return animation.getAnimatedFraction();
    }

    static PowerManager a(Context context) {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    static boolean a(PowerManager powerManager) {
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
