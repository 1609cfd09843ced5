/*
 * Tests the animated circular progress drawable by advancing Robolectric's paused clock and
 * drawing into a Canvas that records only the sweep angle of the last arc. build() attaches the
 * drawable to an ImageView kept in host, and sweepAfter() steps time and then draws. The tests
 * compare sweeps and paint colours across start, stop and power-save mode.
 */
package fr.castorflex.android.circularprogressbar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.PowerManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircularProgressTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private float sweep;
    /**
     * drawArc only stores its sweep; sweepAfter() sets -1 first, so -1 means no arc was drawn.
     */
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawArc(RectF oval, float start, float s, boolean useCenter, Paint paint) {
            sweep = s;
        }
    };

    @Before
    public void setUp() {
        // The animators never end, so frames must wait for the clock to advance.
        ShadowChoreographer.setPaused(true);
    }

    /** The drawable holds its view weakly, so the test keeps it. */
    private ImageView host;

    /** Three colours, shown in an ImageView like the play bar's spinner. */
    private CircularProgressDrawable build() {
        CircularProgressDrawable d = new CircularProgressDrawable.Builder(context)
                .colors(new int[] {Color.RED, Color.GREEN, Color.BLUE}).build();
        host = new ImageView(context);
        host.setImageDrawable(d);
        return d;
    }

    /** Advances the clock; returns the sweep drawn then, -1 for none. */
    private float sweepAfter(long ms, CircularProgressDrawable d) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        sweep = -1;
        d.draw(canvas);
        return sweep;
    }

    @Test
    public void growsShrinksAndStepsColoursWhileRunning() {
        CircularProgressDrawable d = build();
        d.start();
        assertTrue(d.isRunning());
        List<Float> s = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        // Sixty samples 50 ms apart cover three seconds; sample n is taken at (n+1)*50 ms.
        for (int i = 0; i < 60; i++) {
            s.add(sweepAfter(50, d));
            colours.add(d.getCurrentPaint().getColor());
        }
        // The arc starts short, grows to about 300 within the first second, shrinks to about 20
        // between samples 15 and 31, then grows to about 300 again. The colour starts red, turns
        // green after sample 11, and then turns blue.
        assertTrue(s.get(0) < 60);
        assertEquals(300, Collections.max(s.subList(0, 20)), 1);
        assertEquals(20, Collections.min(s.subList(15, 32)), 1);
        assertEquals(300, Collections.max(s.subList(30, 45)), 1);
        assertEquals(Color.RED, (int) colours.get(0));
        assertTrue(colours.indexOf(Color.GREEN) > 11);
        assertTrue(colours.indexOf(Color.BLUE) > colours.indexOf(Color.GREEN));

        // After stop(), nothing is drawn for a second and the colour stays; a new start() begins
        // with a short arc again.
        d.stop();
        assertFalse(d.isRunning());
        int colour = d.getCurrentPaint().getColor();
        assertEquals(-1, sweepAfter(1000, d), 0);
        assertEquals(colour, d.getCurrentPaint().getColor());
        d.start();
        assertTrue(sweepAfter(50, d) < 60);
    }

    @Test
    public void powerSaveModeDrawsFixedArc() {
        var power = shadowOf(context.getSystemService(PowerManager.class));
        // In power-save mode the arc is a fixed 300 and stays red over time, and stop() hides it.
        // Leaving the mode brings the animation back, with a sweep under 250 after 300 ms.
        power.setIsPowerSaveMode(true);
        CircularProgressDrawable d = build();
        d.start();
        assertEquals(300, sweepAfter(300, d), 0);
        assertEquals(300, sweepAfter(1000, d), 0);
        assertEquals(Color.RED, d.getCurrentPaint().getColor());
        d.stop();
        assertEquals(-1, sweepAfter(100, d), 0);

        power.setIsPowerSaveMode(false);
        d.start();
        assertTrue(sweepAfter(300, d) < 250);
    }
}
