/*
 * Base leanback guided step fragment with helpers that read or clear an action's text, always
 * preferring its edit description over its plain description.
 */
package app.ott.purchase.androidtv;

import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidedAction;
import android.text.TextUtils;

public class ActionFragment extends GuidedStepSupportFragment {


    /**
     * Clear the action text content.
     *
     * @param actionId the action id.
     */
    protected void clearActionText(int actionId) {
        // Only one field is cleared: the first non-empty of getEditDescription() and
        // getDescription().
        GuidedAction action = findActionById((long) actionId);
        if (!TextUtils.isEmpty(action.getEditDescription())) {
            action.setEditDescription("");
        } else if (!TextUtils.isEmpty(action.getDescription())) {
            action.setDescription("");
        }

        // Tells the adapter that the action at this position changed, so the cleared text is
        // redrawn.
        notifyActionChanged(findActionPositionById((long) actionId));
    }

    /**
     * Returns the edit description if it is non-empty, otherwise the description, otherwise an
     * empty string. A found action therefore never yields null.
     */
    protected String getActionText(int actionId) {
        GuidedAction action = findActionById(actionId);
        if (!TextUtils.isEmpty(action.getEditDescription())) {
            return action.getEditDescription().toString();
        } else if (!TextUtils.isEmpty(action.getDescription())) {
            return action.getDescription().toString();
        }
        return "";
    }


}
