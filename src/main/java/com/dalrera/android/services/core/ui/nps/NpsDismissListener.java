/*
 * Declares one no-argument onDismiss callback for implementers.
 */
package com.dalrera.android.services.core.ui.nps;

public interface NpsDismissListener {

    void onDismiss();
}
