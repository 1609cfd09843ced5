package fr.castorflex.android.circularprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws and animates the arc of a_2.
 */
interface f {

    void a(Canvas canvas, Paint paint);

    void a();

    void b();
}
