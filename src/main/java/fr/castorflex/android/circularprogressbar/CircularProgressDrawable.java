package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Draws a circular progress arc through a delegate f. The config supplies the stroke width, the
 * starting color, and round caps when the style is 1.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    /**
     * Arc rectangle the delegates draw into. It is filled by onBoundsChange and stays empty until
     * bounds are set.
     */
    private final RectF a = new RectF();

    private Options c;
    /**
     * Running flag. start sets it and stop clears it.
     */
    private boolean e;
    private Paint d;
    private Delegate f;
    private PowerManager b;

    /**
     * Private; instances are made only through Builder.build.
     */
    private CircularProgressDrawable(PowerManager powerManager,Options config) {
        this.c = config;
        d = new Paint();
        d.setAntiAlias(true);
        d.setStyle(Paint.Style.STROKE);
        d.setStrokeWidth(config.strokeWidth);
        d.setStrokeCap(config.style == 1 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        // Starts at colors[0], so the list must hold at least one entry.
        d.setColor(config.colors[0]);
        this.b = powerManager;
        // The delegate is chosen here and again on every start.
        initDelegate();
    }

    /**
     * Keeps f a PowerSaveDelegate in power-save mode and a DefaultDelegate otherwise. A delegate of
     * the wrong kind is stopped before it is replaced, and one of the right kind is kept.
     */
    private void initDelegate () {
        // Utils.isPowerSaveModeEnabled is given the PowerManager that the builder took from the
        // context.
        if (Utils.isPowerSaveModeEnabled(b)) {
            if (f == null || !(f instanceof PowerSaveDelegate)) {
                if (f != null) {
                    f.stop();
                }
                f = new PowerSaveDelegate(this);
            }
        } else if (f == null || f instanceof PowerSaveDelegate) {
            if (f != null) {
                f.stop();
            }
            f = new DefaultDelegate(this,c);
        }

    }

    /**
     * Called on each animation step. With no callback the animation is stopped, but the redraw
     * request still goes out.
     */
    public void invalidate() {
        if (getCallback() == null) {
            stop();
        }
        invalidateSelf();
    }

    public Paint getCurrentPaint() {
        return d;
    }

    public RectF getDrawableBounds() {
        return a;
    }

    /**
     * Nothing else draws, so a stopped drawable is blank.
     */
    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn while stopped.
        if (isRunning()) {
            f.draw(canvas, d);
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because the arc covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return e;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Insets by half the stroke plus half a pixel so the stroke stays inside the bounds.
        // Example: bounds 0..100 with stroke 8 give 4.5..95.5.
        float strokeWidth = c.strokeWidth;
        float offset = strokeWidth / 2;
        a.left = bounds.left + offset + .5f;
        a.right = bounds.right - offset - .5f;
        a.top = bounds.top + offset + .5f;
        a.bottom = bounds.bottom - offset - .5f;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter go on the shared paint, so they apply to whatever the
        // delegate draws.
        d.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        d.setColorFilter(cf);
    }

    @Override
    public void start() {
        // Re-chooses the delegate first, so the delegate type follows the current power-save mode.
        initDelegate();
        f.start();
        e = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        // The running flag is cleared before the delegate stops, so isRunning is already false
        // during f.stop().
        e = false;
        // The delegate is stopped while isRunning already reports false.
        f.stop();
        invalidateSelf();
    }

    /**
     * Builder for CircularProgressDrawable. Each setter returns this for chaining, and defaults come
     * from resources, or fixed values in edit mode.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static class Builder {

        /**
         * Shared interpolators used as builder defaults: d starts as c, accelerate-decelerate, and
         * e as b, linear.
         */
        private static final Interpolator b = new LinearInterpolator();
        private static final Interpolator c = new AccelerateDecelerateInterpolator();
        /**
         * 1 by default, and no setter in this builder changes it.
         */
        int a;
        private Interpolator d = Builder.c;
        private Interpolator e = Builder.b;
        private float f;
        private int[] g;
        private float h;
        private float i_2;
        private int j;
        private int k;
        private PowerManager l;

        public Builder(Context context) {
            this(context, false);
        }

        public Builder(Context context, boolean isInEditMode) {
            init(context, isInEditMode);
        }

        private void init(Context context, boolean isInEditMode) {
            f = context.getResources().getDimension(R.dimen.cpb_default_stroke_width);
            // Both speeds default to 1.
            h = 1f;
            i_2 = 1f;

            if (isInEditMode) {
                // Color.BLUE
                g = new int[] { 0xff0000ff };
                // Fixed min and max sweep angles, in degrees, replace the resource values in edit
                // mode.
                j = 20;
                // Edit mode gives a 20 to 300 degree range without reading the integer resources.
                k = 300;
            } else {
                g = new int[] {context.getResources().getColor(R.color.cpb_default_color)};
                j = context.getResources().getInteger(R.integer.cpb_default_min_sweep_angle);
                k = context.getResources().getInteger(R.integer.cpb_default_max_sweep_angle);

            }
            a = 1;
            // Stored for the drawable, which checks power-save mode again on every start.
            l = Utils.powerManager(context);
        }

        public Builder sweepSpeed(float sweepSpeed) {
            Utils.checkSpeed(sweepSpeed);
            this.h = sweepSpeed;
            return this;
        }

        /**
         * A single color replaces the whole color list.
         */
        public Builder color(int color) {
            // Unlike colors(), this setter runs no check.
            this.g = new int[] { color };
            return this;
        }

        public Builder colors(int[] colors) {
            Utils.checkColors(colors);
            this.g = colors;
            return this;
        }

        public Builder rotationSpeed(float rotationSpeed) {
            Utils.checkSpeed(rotationSpeed);
            this.i_2 = rotationSpeed;
            return this;
        }

        public Builder minSweepAngle(int minSweepAngle) {
            Utils.checkAngle(minSweepAngle);
            this.j = minSweepAngle;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            Utils.checkPositive(strokeWidth, "StrokeWidth");
            this.f = strokeWidth;
            return this;
        }

        public Builder maxSweepAngle(int maxSweepAngle) {
            Utils.checkAngle(maxSweepAngle);
            this.k = maxSweepAngle;
            return this;
        }

        /**
         * Each call builds a new drawable from the current values, and argument order must match
         * Options' constructor.
         */
        public CircularProgressDrawable build() {
            // The PowerManager goes in as the first argument, and the options follow.
            return new CircularProgressDrawable(l,new Options(e, d, f, g, h, i_2, j, k, a));
        }
    }
}
