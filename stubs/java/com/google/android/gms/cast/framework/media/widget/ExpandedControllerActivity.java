/*
 * Stand-in for com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
 * (play-services-cast-framework is not served here): the full-screen remote control of a cast
 * session. There are no cast devices on this machine: the slots hold plain image views and carry
 * no button type until a subclass binds them.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public abstract class ExpandedControllerActivity extends AppCompatActivity {

    private static final int BUTTON_SLOT_COUNT = 4;

    private final ImageView[] buttonViews = new ImageView[BUTTON_SLOT_COUNT];
    private final int[] buttonTypes = new int[BUTTON_SLOT_COUNT];
    private UIMediaController uiMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiMediaController = new UIMediaController();
        // Slot views here are bare ImageViews outside any layout and every type stays View.NO_ID,
        // whereas the real activity takes its views from its layout and the types from the cast
        // options.
        for (int i = 0; i < BUTTON_SLOT_COUNT; i++) {
            buttonViews[i] = new ImageView(this);
            buttonTypes[i] = View.NO_ID;
        }
    }

    @Override
    protected void onDestroy() {
        if (uiMediaController != null) {
            uiMediaController.dispose();
        }
        super.onDestroy();
    }

    public final int getButtonSlotCount() {
        return BUTTON_SLOT_COUNT;
    }

    public final ImageView getButtonImageViewAt(int slotIndex) {
        return buttonViews[slotIndex];
    }

    public final int getButtonTypeAt(int slotIndex) {
        return buttonTypes[slotIndex];
    }

    public UIMediaController getUIMediaController() {
        return uiMediaController;
    }
}
