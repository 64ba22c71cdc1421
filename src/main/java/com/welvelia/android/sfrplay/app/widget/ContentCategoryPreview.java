/*
 * Abstract LinearLayout base for a category row; the three constructors only pass through to
 * LinearLayout, so the view can be built in code or from XML. Subclasses bind a Category with an
 * image loader, report content and category clicks to a Listener, switch the selected look, take a
 * Fragment as lifecycle owner and free their resources in release.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;

/**
 * A row previewing the contents of one category.
 */
public abstract class ContentCategoryPreview extends LinearLayout {

    public interface Listener {
        void onContentClick(Content content);

        void onCategoryClick(Category category);
    }

    public ContentCategoryPreview(Context context) {
        super(context);
    }

    public ContentCategoryPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentCategoryPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setOnContentCategoryPreviewClickListener(@Nullable Listener listener);

    public abstract void bindCategory(Category category, ImageSignatureProvider loader);

    public abstract void setPreviewSelected(boolean selected);

    public abstract void setLifeCycleOwner(Fragment lifeCycleOwner);

    public abstract void release();
}
