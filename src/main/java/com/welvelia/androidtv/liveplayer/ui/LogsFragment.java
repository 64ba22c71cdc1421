/*
 * Keeps a bounded list of timestamped lines and writes them into a text view inside a scroll view,
 * which scrolls to the bottom after each change. log stamps the time on the calling thread and
 * posts the append to the main looper, so the list is only changed on the main thread. The list
 * outlives the view: lines logged while there is no view are kept and shown when onCreateView
 * runs, and an earlier visibility mode is applied then too.
 */
package com.welvelia.androidtv.liveplayer.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Shows the last messages logged by the player screen, each with its time, over the video.
 */
public class LogsFragment extends Fragment {

    /**
     * Once more than this many lines are held, the oldest are dropped.
     */
    private static final int MAX_LINES = 50;

    private final LinkedList<String> lines = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Formats only the time of day, down to the millisecond.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    private ScrollView scrollView;
    private TextView textView;
    /**
     * Kept so that it can be applied when the view is created later.
     */
    private int visibilityMode = View.VISIBLE;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        scrollView = new ScrollView(getContext());
        textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x80000000);
        scrollView.addView(textView);
        scrollView.setVisibility(visibilityMode);
        refresh();
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        // Drops pending posts, so lines logged but not yet appended are discarded instead of being
        // drawn into a view that is going away.
        handler.removeCallbacksAndMessages(null);
        scrollView = null;
        textView = null;
        super.onDestroyView();
    }

    /**
     * Shows (View.VISIBLE) or hides (View.INVISIBLE, View.GONE) the messages.
     */
    public void setVisibilityMode(int visibility) {
        visibilityMode = visibility;
        if (scrollView != null) {
            scrollView.setVisibility(visibility);
        }
    }

    /**
     * Adds a message; may be called from any thread.
     */
    public void log(final String msg) {
        // The time is taken when log is called, not when the line is appended on the main thread.
        final String line = timeFormat.format(new Date()) + " " + msg;
        handler.post(new Runnable() {
            @Override
            public void run() {
                lines.addLast(line);
                // Example: with 50 lines held, a 51st line removes the first one, so the newest 50
                // remain.
                while (lines.size() > MAX_LINES) {
                    lines.removeFirst();
                }
                refresh();
            }
        });
    }

    private void refresh() {
        // Without a view the lines stay stored, and onCreateView draws them.
        if (textView == null) {
            return;
        }
        final StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append('\n');
        }
        textView.setText(text);
        // Posted so that the scroll runs after the text view has laid out its new height. The null
        // check covers a view destroyed in between.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });
    }
}
