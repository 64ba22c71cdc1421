/*
 * Represents an application entry as Content whose type is always APPLICATION, with a title,
 * images and an Android Intent. Instances come from ApplicationBuilder: builder() starts a fresh
 * object, toBuilder() wraps an existing one, each setter writes straight into that single object,
 * and build() hands the same object back.
 */
package com.dalrera.android.tv.v2.model.content;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Builder;
import com.dalrera.android.tv.v2.model.Image;

import java.util.List;

@Deprecated
public class Application2 extends Content implements Comparable<Application2> {

    /**
     * BUILDER
     */

    public static class ApplicationBuilder implements Builder<Application2> {

        /**
         * The one instance that every setter changes; build() returns this same reference, so
         * setter calls made after build() still change it.
         */
        private final Application2 application;

        protected ApplicationBuilder() {
            this.application = new Application2();
        }

        public ApplicationBuilder(Application2 application) {
            this.application = application;
        }

        public ApplicationBuilder setTitle(String title) {
            this.application.title = title;
            return this;
        }

        @Override
        public boolean isInitialized() {
            // True only for a non-null title that is not blank after trimming, so a title of "  "
            // gives false.
            return (
                this.application.title != null
                && !this.application.title.trim().equalsIgnoreCase("")
            );
        }

        public ApplicationBuilder setImages(List<Image> imageList) {
            this.application.images = imageList;
            return this;
        }

        public ApplicationBuilder setIntent(Intent intent) {
            this.application.intent = intent;
            return this;
        }

        @Override
        public Application2 build() {
            return this.application;
        }
    }

    public static ApplicationBuilder toBuilder(Application2 from) {
        return new ApplicationBuilder(from);
    }

    public static ApplicationBuilder builder() {
        return new ApplicationBuilder();
    }

    @Override
    public int compareTo(@NonNull Application2 o) {
        // Orders by String.compareTo on titles, so the order is case-sensitive and both titles
        // must be non-null.
        return this.getTitle().compareTo(o.getTitle());
    }

    @Override
    public ContentType getContentType() {
        return ContentType.APPLICATION;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }


}
