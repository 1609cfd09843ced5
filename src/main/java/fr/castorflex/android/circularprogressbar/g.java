package fr.castorflex.android.circularprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Power-save delegate: a fixed arc, with no animators.
 */
class g implements f {

    private final a_2 a;
    private boolean b;

    g(a_2 drawable) {
        this.a = drawable;
    }

    @Override
    public void a(Canvas canvas, Paint paint) {
        if (b) {
            canvas.drawArc(a.c(), 0, 300, false, paint);
        }
    }

    @Override
    public void a() {
        // Redraws through invalidateSelf, as a_2.a() would stop the drawable when it has no
        // callback.
        b = true;
        a.invalidateSelf();
    }

    @Override
    public void b() {
        b = false;
        a.invalidateSelf();
    }
}
