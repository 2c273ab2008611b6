package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view.
 */
public class AnimUtil {

    /**
     * Arguments in TranslateAnimation order: offsets from the view's current place. When the
     * slide ends, the view's margins are moved by (toX, toY), so it stays where the slide left it.
     * interpolator and listener may be null.
     */
    public static void animateMargins(float fromX, final float toX, float fromY, final float toY, long durMs,
                                      final View view, Interpolator interpolator, final Animation.AnimationListener listener) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setDuration(durMs);
        if (interpolator != null) anim.setInterpolator(interpolator);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                if (listener != null) listener.onAnimationStart(animation);
            }

            @Override public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                    mp.leftMargin += (int) toX;
                    mp.topMargin += (int) toY;
                    view.setLayoutParams(mp);
                }
                if (listener != null) listener.onAnimationEnd(animation);
            }

            @Override public void onAnimationRepeat(Animation animation) {
                if (listener != null) listener.onAnimationRepeat(animation);
            }
        });
        view.startAnimation(anim);
    }
}
