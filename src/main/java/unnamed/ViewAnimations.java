/*
 * Static helpers for view animation: sliding a view on translationY while fading its alpha,
 * cross-fading two views with scale and alpha, building ValueAnimators, and starting view
 * animations loaded from resources. Slides and cross-fades make a GONE incoming view VISIBLE
 * before they start. They hide the outgoing view through a separate 300 ms postDelayed, which
 * matches the 300 ms translation or scale duration, while the alpha fade ends earlier at 200 ms.
 * The hide is posted apart from the AnimatorSet, so it runs whatever happens to the animators.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import clock.alarm.digitalclock.R;

public class ViewAnimations {
    public static void slideIn(View view) {
        // Slides toward a translationY of minus the layout height while fading in from 0 to 1.
        slide(view, false, true);
    }

    public static void slideOut(View view) {
        // Slides toward plus the layout height while fading out, then hides the view.
        slide(view, true, false);
    }

    public static void slideIn(View view, float startY, float endY) {
        // Uses the given start and end translations with no start delay, and hides the view after
        // a slide out.
        slide(view, false, true, startY, endY, true, 0);
    }

    public static void slideOut(View view, float startY, float endY) {
        slide(view, true, false, startY, endY, true, 0);
    }

    public static void slide(View view, boolean delta, boolean forward) {
        if (view == null) {
            return;
        }
        float currentYPosition = view.getTranslationY();
        // The slide always starts from the current translation; delta picks the sign of the
        // target, so with a layout height of 120, true slides to 120 and false slides to -120.
        float defaultYPosition = delta ? view.getLayoutParams().height : -view.getLayoutParams().height;
        float currentAlpha = forward ? 0 : 1;
        float defaultAlpha = forward ? 1 : 0;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", currentYPosition, defaultYPosition).setDuration(300),
                ObjectAnimator.ofFloat(view, "alpha", currentAlpha, defaultAlpha).setDuration(200)
        );
        // Only a forward slide reveals a GONE view; an INVISIBLE view is left INVISIBLE.
        if (view.getVisibility() == View.GONE
                && forward) {
            view.setVisibility(View.VISIBLE);
        }
        if (!forward) {
            // Hides the view after 300 ms, when the translation ends, so it stops taking layout
            // space.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }, 300);
        }
        set.start();
    }

    /**
     * Works like the three-argument slide, but translation runs between the given positions,
     * hiding after a slide out is optional, and the set starts after delay milliseconds.
     */
    public static void slide(View view, boolean delta, boolean forward, float currentYPosition, float defaultYPosition, boolean hideOnFinish, int delay) {
        if (view == null) {
            return;
        }
        float currentAlpha = forward ? 0 : 1;
        float defaultAlpha = forward ? 1 : 0;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", currentYPosition, defaultYPosition).setDuration(300),
                ObjectAnimator.ofFloat(view, "alpha", currentAlpha, defaultAlpha).setDuration(200)
        );
        if (view.getVisibility() == View.GONE
                && forward) {
            view.setVisibility(View.VISIBLE);
        }
        if (!forward && hideOnFinish) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }, 300);
        }
        // The delay applies to the whole set; 0 starts it at once.
        set.setStartDelay(delay);
        set.start();
    }

    public static ValueAnimator createAnimator(float from, float to, int duration, Interpolator interpolator, ValueAnimator.AnimatorUpdateListener listener) {
        // Builds the animator without starting it; callers get values through the listener and
        // must call start themselves.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(listener);

        return animator;
    }

    public static ValueAnimator createAnimator(int duration, Interpolator interpolator, ValueAnimator.AnimatorUpdateListener listener, float... frames) {
        // Frame values are spread evenly over the duration: frames 0, 1, 0 over 400 ms reach 1 at
        // 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(frames);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(listener);

        return animator;
    }

    public static void crossFade(View in, View out, float inAlpha, float outAlpha, float currentScale, float defaultScale) {
        // Does nothing when the incoming view is already VISIBLE, so a repeated call does not
        // restart the cross-fade.
        if (in == null || in.getVisibility() == View.VISIBLE) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // The in view scales from currentScale to defaultScale and fades in from 0; the out view
        // scales the opposite way and fades from outAlpha to 0.
        set.playTogether(
                ObjectAnimator.ofFloat(in, "scaleX", currentScale, defaultScale).setDuration(300),
                ObjectAnimator.ofFloat(in, "scaleY", currentScale, defaultScale).setDuration(300),
                ObjectAnimator.ofFloat(in, "alpha", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(out, "scaleX", defaultScale, currentScale).setDuration(300),
                ObjectAnimator.ofFloat(out, "scaleY", defaultScale, currentScale).setDuration(300),
                ObjectAnimator.ofFloat(out, "alpha", outAlpha, 0).setDuration(200)
        );
        if (in.getVisibility() == View.GONE) {
            in.setVisibility(View.VISIBLE);
        }
        // The out view is hidden after 300 ms, when both scale animations end.
        out.postDelayed(new Runnable() {
            @Override
            public void run() {
                out.setVisibility(View.GONE);
            }
        }, 300);
        set.start();
    }

    public static void startAnimIn(Context context, View v, Animation.AnimationListener listener) {
        if (v == null) {
            return;
        }
        // The loaded resource must be an AnimationSet, or this cast throws ClassCastException.
        AnimationSet animIn = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.s);
        if (listener != null) {
            animIn.setAnimationListener(listener);
        }
        v.startAnimation(animIn);
    }

    public static void startAnimOut(Context context, View v, Animation.AnimationListener listener) {
        if (v == null) {
            return;
        }
        // Mirrors startAnimIn with the outgoing resource; it does not change visibility, so any
        // hiding is left to the listener.
        AnimationSet animOut = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.t);
        if (listener != null) {
            animOut.setAnimationListener(listener);
        }
        v.startAnimation(animOut);
    }
}
