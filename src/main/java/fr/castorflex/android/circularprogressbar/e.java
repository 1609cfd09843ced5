package fr.castorflex.android.circularprogressbar;

import android.view.animation.Interpolator;

/**
 * Options of a_2, fixed at build time: interpolators a (angle) and b (sweep), stroke width c,
 * colors d, speeds e (sweep) and f (rotation), sweep angles g (min) and h (max), style i.
 */
class e {

    final Interpolator a;
    final Interpolator b;
    final float c;
    final int[] d;
    final float e;
    final float f;
    final int g;
    final int h;
    final int i;

    e(Interpolator angleInterpolator, Interpolator sweepInterpolator, float strokeWidth, int[] colors,
            float sweepSpeed, float rotationSpeed, int minSweepAngle, int maxSweepAngle, int style) {
        a = angleInterpolator;
        b = sweepInterpolator;
        c = strokeWidth;
        d = colors;
        e = sweepSpeed;
        f = rotationSpeed;
        g = minSweepAngle;
        h = maxSweepAngle;
        i = style;
    }
}
