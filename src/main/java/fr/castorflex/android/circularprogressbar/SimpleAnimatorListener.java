package fr.castorflex.android.circularprogressbar;

import android.animation.Animator;

/**
 * Calls onAnimationEnded when an animation ends; isNotCancelled() tells that it was not cancelled
 * since it started.
 */
abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

    private boolean cancelled;

    @Override
    public void onAnimationStart(Animator animation) {
        // Reset on every start, so a cancel from an earlier run does not carry into this one.
        cancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator also calls onAnimationEnd after a cancel, so subclasses check isNotCancelled
        // here.
        onAnimationEnded(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    protected abstract void onAnimationEnded(Animator animation);

    protected boolean isNotCancelled() {
        return !cancelled;
    }
}
