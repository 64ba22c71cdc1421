/*
 * An activity implementing this gets onNpsAction instead of NpsFragment when NpsDialog's button is
 * tapped.
 */
package com.dalrera.android.services.core.ui.nps;

public interface NpsScreenListener {

    void onNpsAction();
}
