package com.dalrera.android.services.core.sfr.ui.tutorial.c;

/**
 * Implemented by the activity hosting TutorialFragment, which checks for it on attach.
 */
public interface TutorialActionListener {

    /**
     * Called when user clicks on the start or close button
     * @param start true if user has clicked the start button, false if its the close button
     * @param mandatory true if display was mandatory
     */
    void onTutorialAction(boolean start, boolean mandatory);
}
