package app.info;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An utility class to mark intents with a boolean extra.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class IntentFlags {

    private static final Logger LOG = LoggerFactory.getLogger(IntentFlags.class);

    private static final String EXTRA_KEY = "ih_bkb_ipa";

    /**
     * Return true if intent has been marked.
     */
    public static boolean isMarked(@NonNull Intent intent) {
        // Missing extra counts as unmarked, so intents never passed to mark() return false.
        return intent.getBooleanExtra(EXTRA_KEY, false);
    }

    /**
     * Mark an Intent.
     */
    public static void mark(@Nullable Intent intent) {
        // Null is accepted and ignored, so callers may pass a possibly absent intent without
        // checking.
        if (intent != null) {
            intent.putExtra(EXTRA_KEY, true);
        }
    }
}
