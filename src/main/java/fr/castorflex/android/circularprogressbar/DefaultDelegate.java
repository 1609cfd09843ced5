/*
 * Animates the progress arc with four ValueAnimators: rotation loops 0 to 360 degrees, grow and
 * shrink alternate the sweep between the minimum and maximum angles, each starting the other when
 * it ends, and a 200 ms animator drives the end ratio that shortens the arc. Every update stores
 * one value and invalidates the drawable, whose draw then calls draw here with its bounds and
 * paint. The color advances one entry per shrink, blending into the next during the shrink's last
 * 30 percent. start resets state and starts rotation and grow; stop cancels all four.
 */
package fr.castorflex.android.circularprogressbar;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

class DefaultDelegate implements Delegate {

    private static final ArgbEvaluator a = new ArgbEvaluator();
    private static final Interpolator b_3 = new LinearInterpolator();

    private boolean g;
    private boolean n;
    private float k = 0f;
    private float j;
    private int i_2;
    private float l = 0f;
    private float m = 1f;
    private int h;

    private ValueAnimator f;
    private ValueAnimator d;
    private ValueAnimator c;
    private ValueAnimator e;

    private CircularProgressDrawable v;
    private Interpolator p;
    private Interpolator o;
    private float r;
    private float s;
    private int t;
    private int u;
    private int[] q;



    public DefaultDelegate (CircularProgressDrawable drawable,Options config) {
        this.v = drawable;
        p = config.sweepInterpolator;
        o = config.angleInterpolator;

        i_2 = 0;
        q = config.colors;
        // Requires at least one color; the current color index starts at 0.
        h = q[0];

        r = config.sweepSpeed;
        s = config.rotationSpeed;
        t = config.minSweepAngle;
        u = config.maxSweepAngle;

        setupAnimations();
    }

    private void setEndRatio (float fade) {
        this.m = fade;
        v.invalidate();
    }

    private void reinitValues() {
        n = true;
        m = 1f;
        v.getCurrentPaint().setColor(h);
    }

    private void stopAnimators () {
        e.cancel();
        c.cancel();
        d.cancel();
        f.cancel();
    }

    private void setAppearing() {
        g = true;
        // Together with setDisappearing(), shifts k on each grow/shrink switch so the drawn arc stays
        // in place modulo 360 when draw flips between normal and inverted.
        k += t;
    }

    private void setDisappearing() {
        g = false;
        // With a maximum of 300, k grows by 60 as shrinking starts: the inverted start l - k +
        // (360 - 300) then equals the previous l - k, so the arc does not jump.
        k += (360 - u);
    }

    private void setupAnimations () {
        // Rotation

        e = ValueAnimator.ofFloat(0, 360);
        e.setInterpolator(o);
        // A rotation speed of 1 gives 2000 ms per turn and 2 gives 1000 ms; grow and shrink
        // likewise take 600 ms divided by the sweep speed.
        e.setDuration((long) (2000 / s));
        e.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = animation.getAnimatedFraction() * 360;
                setCurrentRotationAngle(angle);
            }
        });
        e.setRepeatCount(ValueAnimator.INFINITE);
        e.setRepeatMode(ValueAnimator.RESTART);


        // Grow
        c = ValueAnimator.ofFloat(t, u);
        c.setInterpolator(p);
        c.setDuration((long) (600 / r));
        c.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float angle;

                // The first grow after start rises from 0 instead of the minimum; with 20 and 300
                // at fraction 0.5 it gives 150 instead of 160.
                if (n) {
                    angle = fraction * u;
                } else {
                    float offset = t;
                    float range = u - t;
                    angle = offset + fraction * range;
                }

                setCurrentSweepAngle(angle);
            }
        });

        c.addListener(new SimpleAnimatorListener() {

            @Override
            protected void onAnimationEnded(Animator animation) {
                // The cycle continues only when isNotCancelled() returns true.
                if (isNotCancelled()) {
                    n = false;
                    setDisappearing();
                    d.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                g = true;
            }
        });

        // shrink
        d = ValueAnimator.ofFloat(u, t);
        d.setInterpolator(p);
        d.setDuration((long) (600 / r));
        d.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float angle = u - fraction * (u - t);
                setCurrentSweepAngle(angle);

                // Color
                long playTime = animation.getDuration();
                float colorThreshold = 0.7f;
                // The color ratio uses elapsed play time over duration, not the interpolated
                // fraction; with the 0.7 threshold, a ratio of 0.85 gives a percentage of 0.5,
                // halfway to the next color.
                float ratio = (float) animation.getCurrentPlayTime() / playTime;

                if (q.length > 1 && ratio > colorThreshold) {
                    int color0 = h;
                    int color1 = q[(i_2 + 1) % q.length];
                    float percentage = (ratio - colorThreshold) / (1f - colorThreshold);
                    int color = (Integer) a.evaluate(percentage, color0, color1);
                    v.getCurrentPaint().setColor(color);
                }
            }
        });

        d.addListener(new SimpleAnimatorListener() {

            @Override
            protected void onAnimationEnded(Animator animation) {
                if (isNotCancelled()) {
                    setAppearing();
                    // The index wraps, so with three colors index 2 moves back to 0.
                    i_2 = (i_2 + 1) % q.length;
                    h = q[i_2];
                    v.getCurrentPaint().setColor(h);
                    c.start();
                }
            }
        });

        // Fade animator. setEndRatio() stores the value in m, and m below 1 shortens the arc in draw.
        f = ValueAnimator.ofFloat(1f, 0f);
        f.setInterpolator(b_3);
        f.setDuration(200);

        f.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = 1f - animation.getAnimatedFraction();
                setEndRatio(alpha);
            }
        });
    }

    @Override
    public void start () {
        // Start cancels any fade, restores full length and the current color, and marks the first
        // grow.
        f.cancel();
        reinitValues();
        e.start();
        c.start();
    }

    /**
     * Called on each rotation update; v.invalidate stops the drawable when it has no callback,
     * then redraws.
     */
    public void setCurrentRotationAngle (float rotation) {
        this.l = rotation;
        v.invalidate();
    }

    @Override
    public void draw (Canvas canvas, Paint paint) {
        // Growing keeps the start at l - k and moves the end; shrinking shifts the start by 360
        // minus the sweep, so the end stays at l - k modulo 360 while the start catches up.
        boolean inverted = !g;

        float startAngle = l - k;
        float sweepAngle = j;

        if (inverted) {
            startAngle = startAngle + (360 - sweepAngle);
        }

        startAngle = startAngle % 360;

        // An end ratio below 1 cuts the arc from its start side: a 200 degree sweep at 0.25
        // becomes 50, and the start moves forward 150 so the end stays put.
        if (m < 1f) {
            float newSweepAngle = sweepAngle * m;
            startAngle = (startAngle + (sweepAngle - newSweepAngle)) % 360;
            sweepAngle = newSweepAngle;
        }

        canvas.drawArc(v.getDrawableBounds(), startAngle,
                sweepAngle , false, paint);
    }

    @Override
    public void stop () {
        stopAnimators();
    }

    public void setCurrentSweepAngle (float sweepAngle) {
        this.j = sweepAngle;
        v.invalidate();
    }
}
