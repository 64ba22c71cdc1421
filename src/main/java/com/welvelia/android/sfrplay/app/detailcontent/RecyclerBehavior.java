/*
 * Keeps a view directly below a LinearLayout sibling in a CoordinatorLayout by translating it to
 * that sibling's bottom edge whenever the sibling moves or resizes.
 */
package com.welvelia.android.sfrplay.app.detailcontent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecyclerBehavior extends CoordinatorLayout.Behavior<View> {

    private static final Logger logger = LoggerFactory.getLogger(RecyclerBehavior.class);

    private float translationY;

    public RecyclerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // Any LinearLayout sibling counts as the dependency.
        return dependency instanceof LinearLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // The offset is the dependency's height plus its translation; for example, a sibling 300
        // high moved to -50 places this view at 250. Returning true tells the coordinator that the
        // child changed.
        child.setTranslationY(dependency.getMeasuredHeight() + dependency.getTranslationY());

        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        translationY = child.getTranslationY();

        child.setLayoutParams(layoutParams);
        return true;
    }
}
