/*
 * Carries the drawing settings of CircularProgressDrawable as one value, whose nine final fields
 * are set once by the constructor.
 */
package fr.castorflex.android.circularprogressbar;

import android.view.animation.Interpolator;

/**
 * Options of CircularProgressDrawable, fixed at build time.
 */
class Options {

    final Interpolator angleInterpolator;
    final Interpolator sweepInterpolator;
    final float strokeWidth;
    final int[] colors;
    final float sweepSpeed;
    final float rotationSpeed;
    final int minSweepAngle;
    final int maxSweepAngle;
    final int style;

    /**
     * Several arguments share a type, so swapping minSweepAngle and maxSweepAngle, or the two
     * speeds, still compiles; colors is stored as passed, not copied.
     */
    Options(Interpolator angleInterpolator, Interpolator sweepInterpolator, float strokeWidth, int[] colors,
            float sweepSpeed, float rotationSpeed, int minSweepAngle, int maxSweepAngle, int style) {
        this.angleInterpolator = angleInterpolator;
        this.sweepInterpolator = sweepInterpolator;
        this.strokeWidth = strokeWidth;
        this.colors = colors;
        this.sweepSpeed = sweepSpeed;
        this.rotationSpeed = rotationSpeed;
        this.minSweepAngle = minSweepAngle;
        this.maxSweepAngle = maxSweepAngle;
        this.style = style;
    }
}
