/*
 * Only a holder for the Provider interface; an implementer may return null when it has no extra
 * values.
 */
package com.dalrera.android.services.common.api.data;

import android.support.annotation.Nullable;
import java.util.Map;

/**
 * Data sent with a user feedback.
 */
public class FeedbackData {

    /** Supplies the extra values sent with a user feedback. */
    public interface Provider {
        @Nullable
        Map<String, String> getFeedbackData();
    }
}
