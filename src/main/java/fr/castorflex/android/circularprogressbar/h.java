package fr.castorflex.android.circularprogressbar;

import android.animation.Animator;

/**
 * Calls a(Animator) when an animation ends; a() tells that it was not cancelled since it started.
 */
abstract class h implements Animator.AnimatorListener {

    private boolean a;

    @Override
    public void onAnimationStart(Animator animation) {
        a = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        a(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        a = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    protected abstract void a(Animator animation);

    protected boolean a() {
        return !a;
    }
}
