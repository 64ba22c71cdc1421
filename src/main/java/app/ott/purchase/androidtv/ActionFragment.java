package app.ott.purchase.androidtv;

import android.support.v17.leanback.app.t;
import android.support.v17.leanback.widget.j0;
import android.text.TextUtils;

/**
 * Helpers that read or blank an action's text by id.
 */
public class ActionFragment extends t {


    /**
     * Clear the action text content.
     *
     * @param actionId the action id.
     */
    protected void clearActionText(int actionId) {
        // Only one field is cleared: the first non-empty of j() and g().
        j0 action = a((long) actionId);
        if (!TextUtils.isEmpty(action.j())) {
            action.d("");
        } else if (!TextUtils.isEmpty(action.g())) {
            action.c("");
        }

        // Notifies the list so the cleared text is redrawn.
        e(b((long) actionId));
    }

    /**
     * Returns "" when both text fields are empty.
     */
    protected String getActionText(int actionId) {
        j0 action = a(actionId);
        if (!TextUtils.isEmpty(action.j())) {
            return action.j().toString();
        } else if (!TextUtils.isEmpty(action.g())) {
            return action.g().toString();
        }
        return "";
    }


}
