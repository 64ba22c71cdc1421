/*
 * Builds its view in code: a title line above a horizontal row of buttons, one per item, rebuilt
 * by bindViews whenever the end type or the items change. Items may be set before the view exists:
 * bindViews skips until onCreateView and then draws what was stored. The selection is an index in
 * the shared selected field, moved by the key listener and reset to the first button by bindViews.
 * Choosing an item asks a hosting MediaPlayerOverlayActivity to remove this card and, for a
 * Content, to play it; any other host ignores the choice.
 */
package com.welvelia.androidtv.exoplayer.ui;

import com.welvelia.android.sfrplay.R;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dalrera.android.tv.v2.model.content.Content;
import java.util.ArrayList;
import java.util.List;

/**
 * Card shown over the player at the end of a video, offering the next content or a choice of
 * contents to watch next. Picking one plays it in the same player.
 */
public class ContinueWatchingFragment extends Fragment {

    /**
     * Argument key holding the end type as a Serializable enum.
     */
    private static final String ARG_END_TYPE = "end_type";

    /**
     * Time before the end of the video from which the card may show while it still plays.
     */
    private static final long ENDING_WINDOW_MS = 30_000L;

    public enum ContinueWatchingType {
        /** The video is about to end. */
        VIDEO_ENDING,
        /** The video has ended. */
        VIDEO_FINISHED
    }

    /**
     * Used when no argument was set; onCreate replaces it from the arguments.
     */
    private ContinueWatchingType endType = ContinueWatchingType.VIDEO_FINISHED;
    private VideoItem videoItem;
    /**
     * Plain Objects: a Content shows its title and anything else shows its String.valueOf text.
     */
    private final List<Object> items = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();
    private TextView titleView;
    private LinearLayout itemsLayout;
    /**
     * Index into buttons and items, which bindViews keeps at the same length and in the same
     * order.
     */
    private int selected;

    public static ContinueWatchingFragment newInstance(ContinueWatchingType endType) {
        ContinueWatchingFragment fragment = new ContinueWatchingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_END_TYPE, endType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tells whether the player stays on screen on its own at this point, without the card: true
     * while a video about to end is still further than the ending window from its end.
     *
     * @param remaining time left in the video, in milliseconds
     */
    public static boolean shouldDisplay(ContinueWatchingType endType, long remaining) {
        // Example: VIDEO_ENDING with 45 000 ms left gives true and with 20 000 ms left gives
        // false. VIDEO_FINISHED always gives false.
        return endType == ContinueWatchingType.VIDEO_ENDING && remaining > ENDING_WINDOW_MS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing value keep the default VIDEO_FINISHED.
        if (getArguments() != null && getArguments().getSerializable(ARG_END_TYPE) != null) {
            endType = (ContinueWatchingType) getArguments().getSerializable(ARG_END_TYPE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.BOTTOM);
        root.setBackgroundColor(0xB0000000);
        titleView = new TextView(getContext());
        root.addView(titleView);
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(itemsLayout);
        // Draws the items that were set before the view existed.
        bindViews();
        return root;
    }

    public void setEndType(ContinueWatchingType endType) {
        this.endType = endType;
        bindViews();
    }

    public void setNextContent(VideoItem videoItem, Object next) {
        this.videoItem = videoItem;
        // Replaces the items; a null next leaves a card with a title and no buttons.
        items.clear();
        if (next != null) {
            items.add(next);
        }
        bindViews();
    }

    public void setMultipleContent(VideoItem videoItem, List<Object> contents) {
        this.videoItem = videoItem;
        items.clear();
        if (contents != null) {
            items.addAll(contents);
        }
        bindViews();
    }

    private void bindViews() {
        // Both views are null before onCreateView; the items stay stored and are drawn later.
        if (itemsLayout == null) {
            return;
        }
        // The title depends only on the item count: more than one item gets the choose-next text,
        // and one item or none gets the next text.
        titleView.setText(items.size() > 1 ? R.string.continue_watching_choose_next : R.string.continue_watching_next);
        itemsLayout.removeAllViews();
        buttons.clear();
        for (int i = 0; i < items.size(); i++) {
            // final so that the click listener captures this item and not the loop index.
            final Object item = items.get(i);
            Button button = new Button(getContext());
            button.setText(item instanceof Content ? ((Content) item).getTitle() : String.valueOf(item));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(item);
                }
            });
            itemsLayout.addView(button);
            buttons.add(button);
        }
        // Each rebuild starts again at the first button, so the index matches the focus requested
        // just below.
        selected = 0;
        if (!buttons.isEmpty()) {
            buttons.get(0).requestFocus();
        }
    }

    /**
     * The card is removed before the next content starts.
     */
    private void play(Object item) {
        if (getActivity() instanceof MediaPlayerOverlayActivity) {
            MediaPlayerOverlayActivity activity = (MediaPlayerOverlayActivity) getActivity();
            activity.removeContinueWatchingFragment();
            // An item that is not a Content only closes the card.
            if (item instanceof Content) {
                activity.onEpisodeClicked((Content) item);
            }
        }
    }

    /**
     * The card does not attach this listener to its own views, so the host must route key events
     * to it through getKeyListener.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on key-down events only, so the matching up event is not consumed. With no
            // buttons, every key passes through.
            if (buttons.isEmpty() || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Clamped at both ends: left on the first button or right on the last keeps
                    // the selection and still consumes the key.
                    selected = Math.max(0, selected - 1);
                    buttons.get(selected).requestFocus();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    selected = Math.min(buttons.size() - 1, selected + 1);
                    buttons.get(selected).requestFocus();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    // Plays by index, so it relies on items and buttons having the same size and
                    // order.
                    play(items.get(selected));
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Keys of the card: left and right move between the contents, OK plays the selected one.
     */
    public View.OnKeyListener getKeyListener() {
        return keyListener;
    }
}
