/*
 * Starts two prepared animation sets on their two image views, one right after the other on the
 * calling thread, so they play together. The views and sets are fixed at construction.
 */
package unnamed;

import android.view.animation.AnimationSet;
import android.widget.ImageView;

/**
 * Plays the two icons' animations together.
 */
public final class IconAnimator {
    private final ImageView first;
    private final AnimationSet firstAnimation;
    private final ImageView second;
    private final AnimationSet secondAnimation;

    public IconAnimator(ImageView first, AnimationSet firstAnimation, ImageView second, AnimationSet secondAnimation) {
        this.first = first;
        this.firstAnimation = firstAnimation;
        this.second = second;
        this.secondAnimation = secondAnimation;
    }

    /**
     * Must be called on the UI thread, as view calls require.
     */
    public void start() {
        first.startAnimation(firstAnimation);
        second.startAnimation(secondAnimation);
    }
}
