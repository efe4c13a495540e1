package ca.solredor.realtor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small show and hide animations for panels and banners. Each one ends with the view VISIBLE or
 * GONE, and runs the given Runnable, when not null, once it has finished.
 */
public class AnimUtils {

    private static int mediumDuration(Context context) {
        return context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    private static int shortDuration(Context context) {
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Grows the view from no height to the height its content needs, then lets it size itself
     * again as its layout asks.
     */
    public static void expandView(Context context, final View view, final Runnable onEnd) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int layoutHeight = params.height;

        View parent = (View) view.getParent();
        int parentWidth = parent != null ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = view.getMeasuredHeight();

        params.height = 0;
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);

        animateHeight(context, view, 0, targetHeight, new Runnable() {
            @Override
            public void run() {
                params.height = layoutHeight;
                view.setLayoutParams(params);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
    }

    /**
     * Shrinks the view to no height and hides it. Its layout height is given back afterwards, so
     * a later expandView or setVisibility shows it at its normal size.
     */
    public static void collapseView(Context context, final View view, final Runnable onEnd) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int layoutHeight = params.height;

        animateHeight(context, view, view.getHeight(), 0, new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                params.height = layoutHeight;
                view.setLayoutParams(params);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
    }

    private static void animateHeight(Context context, final View view, int from, int to, final Runnable onEnd) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(mediumDuration(context));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
            }
        });
        animator.start();
    }

    /**
     * Shows the view, going from transparent to opaque.
     */
    public static void fadeViewin(Context context, View view, Runnable onEnd) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(mediumDuration(context)).withEndAction(onEnd).start();
    }

    /**
     * Fades the view out and hides it. Its opacity is given back once hidden.
     */
    public static void fadeViewOut(Context context, final View view, final Runnable onEnd) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(mediumDuration(context)).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        }).start();
    }

    /**
     * Shows the view by sliding it down from above its place. A view already shown in place
     * stays as it is.
     */
    public static void slideViewDown(Context context, View view, Runnable onEnd) {
        slideDown(view, mediumDuration(context), onEnd);
    }

    /**
     * slideViewDown in the short animation time.
     */
    public static void slideViewDownFast(Context context, View view, Runnable onEnd) {
        slideDown(view, shortDuration(context), onEnd);
    }

    private static void slideDown(final View view, final int duration, final Runnable onEnd) {
        // Cancelling first also stops a slide up that has just begun, which would hide the view.
        view.animate().cancel();
        if (view.getVisibility() == View.VISIBLE && view.getTranslationY() == 0f) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        view.setVisibility(View.VISIBLE);
        // Posted, because a view that was gone has no height until the next layout.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setTranslationY(-view.getHeight());
                view.animate().translationY(0f).setDuration(duration).withEndAction(onEnd).start();
            }
        });
    }

    /**
     * Slides the view up out of its place and hides it.
     */
    public static void slideViewUp(Context context, final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.animate().translationY(-view.getHeight()).setDuration(mediumDuration(context)).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setTranslationY(0f);
            }
        }).start();
    }

    /**
     * For the results banner: it slides away once a search has found records, and stays up when
     * there are none, since it then tells so.
     */
    public static void slideViewUp(Context context, View view, int recordCount) {
        if (recordCount > 0) {
            slideViewUp(context, view);
        }
    }
}
