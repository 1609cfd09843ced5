package fr.castorflex.android.circularprogressbar;

import android.view.animation.Interpolator;

/**
 * Ease-in-out curve: slow at both ends, fastest in the middle.
 */
class c implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2) + .5f;
    }
}
