/*
 * Fades a view's alpha from 0 to 1 or from 1 to 0 over 300 ms. Each fade always starts from the
 * given end, not from the view's current alpha, and the caller's listener receives the animation's
 * events.
 */
package zenvolin.me.buttlegs.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades views in and out.
 */
public class AnimationHelper {
    private static final AnimationHelper instance = new AnimationHelper();
    private static final long DURATION = 300;

    public static AnimationHelper getInstance() {
        return instance;
    }

    public void animateIn(View view, Animator.AnimatorListener listener) {
        fade(view, 0f, 1f, listener);
    }

    public void animateOut(View view, Animator.AnimatorListener listener) {
        fade(view, 1f, 0f, listener);
    }

    private void fade(View view, float from, float to, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to).setDuration(DURATION);
        // The listener is added to a new animator on every call, so it hears only this one fade.
        animator.addListener(listener);
        animator.start();
    }
}
