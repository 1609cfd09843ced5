package fr.castorflex.android.circularprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Power-save delegate: a fixed arc, with no animators.
 */
class PowerSaveDelegate implements Delegate {

    private final CircularProgressDrawable parent;
    private boolean running;

    PowerSaveDelegate(CircularProgressDrawable parent) {
        this.parent = parent;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (running) {
            // A fixed 300-degree arc starting at 0 degrees, stroked with useCenter false so no
            // wedge is drawn. Nothing is drawn while stopped.
            canvas.drawArc(parent.getDrawableBounds(), 0, 300, false, paint);
        }
    }

    @Override
    public void start() {
        // Redraws through invalidateSelf, as parent.invalidate() would stop the drawable when it
        // has no callback.
        running = true;
        parent.invalidateSelf();
    }

    @Override
    public void stop() {
        // Invalidate so the next draw clears the arc.
        running = false;
        parent.invalidateSelf();
    }
}
