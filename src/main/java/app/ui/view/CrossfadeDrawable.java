/*
 * Draws a bitmap that fades in over the drawable previously shown in an ImageView or as a View
 * background. The static crossfade helpers take the old drawable, stop it if it is an
 * AnimationDrawable, and install a new CrossfadeDrawable. Each draw then measures how much of the
 * 200 ms fade has passed since construction, paints the old drawable underneath and the bitmap at
 * a proportional alpha, and drops the old drawable once the fade ends. Alpha and color filter
 * changes go to both drawables.
 */
package app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

/**
 * Custom drawable that performs cross fade animation from the previously
 * shown drawable to its content.
 */
public final class CrossfadeDrawable extends BitmapDrawable {

    private static final float ANIMATION_DURATION_MS = 200f;

    /**
     * Alpha requested through setAlpha; draw scales it during the fade and restores it afterwards.
     */
    int alpha = 255;
    boolean transitioning;
    Drawable previousDrawable;
    long startTime;

    public CrossfadeDrawable(Context context, Bitmap currentImage, Drawable previousDrawable, boolean immediate) {
        super(context.getResources(), currentImage);

        // With immediate set, no previous drawable is kept and draw shows the bitmap at full alpha
        // from the start.
        if (!immediate) {
            this.previousDrawable = previousDrawable;
            transitioning = true;
            startTime = SystemClock.uptimeMillis();
        }
    }

    public static void crossfade(@NonNull ImageView target, @NonNull Context context, @Nullable Bitmap currentImage, boolean immediate) {

        Drawable previousDrawable = target.getDrawable();

        if (previousDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) previousDrawable).stop();
        }

        target.setImageDrawable(new CrossfadeDrawable(context, currentImage, previousDrawable, immediate));
    }

    public static void setAnimatedDrawable(@NonNull ImageView imageView, @Nullable Drawable drawable) {
        imageView.setImageDrawable(drawable);

        if (imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) imageView.getDrawable()).start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!transitioning) {
            super.draw(canvas);
        } else {
            // Fraction of the fade that has elapsed; for example, 50 ms after construction gives
            // 50 / 200 = 0.25, so with alpha 255 the bitmap draws at alpha 63.
            float normalized = (SystemClock.uptimeMillis() - startTime) / ANIMATION_DURATION_MS;
            if (normalized >= 1.0f) {
                transitioning = false;
                // Releasing the old drawable here also stops onBoundsChange, setAlpha and
                // setColorFilter from forwarding to it.
                previousDrawable = null;
                super.draw(canvas);
            } else {
                if (previousDrawable != null) {
                    previousDrawable.draw(canvas);
                }

                // Calls super.setAlpha so the stored alpha field stays unchanged, then restores it
                // so later draws start from the requested value.
                super.setAlpha((int) (alpha * normalized));
                super.draw(canvas);
                super.setAlpha(alpha);
            }
        }
    }

    @Override
    protected void onBoundsChange(@Nullable Rect bounds) {
        if (previousDrawable != null && bounds != null) {
            previousDrawable.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;

        if (previousDrawable != null) {
            previousDrawable.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (previousDrawable != null) {
            previousDrawable.setColorFilter(colorFilter);
        }
        super.setColorFilter(colorFilter);
    }

    public static void crossfadeBackground(@NonNull View target, @NonNull Context context, @Nullable Bitmap currentImage, boolean immediate) {

        Drawable previousDrawable = target.getBackground();

        if (previousDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) previousDrawable).stop();
        }

        ViewCompat.setBackground(target, new CrossfadeDrawable(context, currentImage, previousDrawable, immediate));
    }

}
