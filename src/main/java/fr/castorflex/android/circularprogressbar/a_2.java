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
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Draws a circular progress arc through a delegate f. The config supplies stroke width c, starting
 * color d[0], and round caps when i is 1.
 */
public class a_2 extends Drawable implements Animatable {

    private final RectF a = new RectF();

    private e c;
    private boolean e;
    private Paint d;
    private f f;
    private PowerManager b;

    private a_2(PowerManager powerManager,e config) {
        this.c = config;
        d = new Paint();
        d.setAntiAlias(true);
        d.setStyle(Paint.Style.STROKE);
        d.setStrokeWidth(config.c);
        d.setStrokeCap(config.i == 1 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        d.setColor(config.d[0]);
        this.b = powerManager;
        // The delegate is chosen here and again on every start.
        d();
    }

    /**
     * Keeps f a g when i.a(b) holds and a b otherwise. A delegate of the wrong kind is stopped
     * before it is replaced, and one of the right kind is kept.
     */
    private void d () {
        if (i.a(b)) {
            if (f == null || !(f instanceof g)) {
                if (f != null) {
                    f.b();
                }
                f = new g(this);
            }
        } else if (f == null || f instanceof g) {
            if (f != null) {
                f.b();
            }
            f = new b(this,c);
        }

    }

    /**
     * Called on each animation step. With no callback the animation is stopped, but the redraw
     * request still goes out.
     */
    public void a() {
        if (getCallback() == null) {
            stop();
        }
        invalidateSelf();
    }

    public Paint b() {
        return d;
    }

    public RectF c() {
        return a;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn while stopped.
        if (isRunning()) {
            f.a(canvas, d);
        }
    }

    @Override
    public int getOpacity() {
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
        float strokeWidth = c.c;
        float offset = strokeWidth / 2;
        a.left = bounds.left + offset + .5f;
        a.right = bounds.right - offset - .5f;
        a.top = bounds.top + offset + .5f;
        a.bottom = bounds.bottom - offset - .5f;
    }

    @Override
    public void setAlpha(int alpha) {
        d.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        d.setColorFilter(cf);
    }

    @Override
    public void start() {
        // Re-chooses the delegate first, so the delegate type follows the current i.a(b) result.
        d();
        f.a();
        e = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        // The running flag is cleared before the delegate stops, so isRunning is already false
        // during f.b().
        e = false;
        f.b();
        invalidateSelf();
    }

    /**
     * Builder for a_2. Each setter returns this for chaining, and defaults come from resources, or
     * fixed values in edit mode.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static class a_3 {

        private static final Interpolator b = new LinearInterpolator();
        private static final Interpolator c = new c();
        int a;
        private Interpolator d = a_3.c;
        private Interpolator e = a_3.b;
        private float f;
        private int[] g;
        private float h;
        private float i_2;
        private int j;
        private int k;
        private PowerManager l;

        public a_3(Context context) {
            this(context, false);
        }

        public a_3(Context context, boolean isInEditMode) {
            a(context, isInEditMode);
        }

        private void a(Context context, boolean isInEditMode) {
            f = context.getResources().getDimension(R.dimen.cpb_default_stroke_width);
            h = 1f;
            i_2 = 1f;

            if (isInEditMode) {
                // Color.BLUE
                g = new int[] { 0xff0000ff };
                // Fixed min and max sweep angles, in degrees, replace the resource values in edit
                // mode.
                j = 20;
                k = 300;
            } else {
                g = new int[] {context.getResources().getColor(R.color.cpb_default_color)};
                j = context.getResources().getInteger(R.integer.cpb_default_min_sweep_angle);
                k = context.getResources().getInteger(R.integer.cpb_default_max_sweep_angle);

            }
            a = 1;
            l = i.a(context);
        }

        public a_3 a(float sweepSpeed) {
            i.a(sweepSpeed);
            this.h = sweepSpeed;
            return this;
        }

        /**
         * A single color replaces the whole color list.
         */
        public a_3 a(int color) {
            this.g = new int[] { color };
            return this;
        }

        public a_3 a(int[] colors) {
            i.a(colors);
            this.g = colors;
            return this;
        }

        public a_3 b(float rotationSpeed) {
            i.a(rotationSpeed);
            this.i_2 = rotationSpeed;
            return this;
        }

        public a_3 b(int minSweepAngle) {
            i.a(minSweepAngle);
            this.j = minSweepAngle;
            return this;
        }

        public a_3 c(float strokeWidth) {
            i.a(strokeWidth, "StrokeWidth");
            this.f = strokeWidth;
            return this;
        }

        public a_3 c(int maxSweepAngle) {
            i.a(maxSweepAngle);
            this.k = maxSweepAngle;
            return this;
        }

        /**
         * Each call builds a new drawable from the current values, and argument order must match
         * e's constructor.
         */
        public a_2 a() {
            return new a_2(l,new e(e, d, f, g, h, i_2, j, k, a));
        }
    }
}
