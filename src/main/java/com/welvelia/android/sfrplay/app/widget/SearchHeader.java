/*
 * Builds a search box with a cancel icon and a suggestions list, and forwards user actions to one
 * SearchHeaderListener held through a soft reference. Typing goes through the text watcher, which
 * toggles the cancel icon and reports the current text. Touching the box shows the suggestions
 * panel, the keyboard's done action submits, and scrolling the suggestions is reported. Each
 * callback first checks that a listener was registered and has not been collected, and otherwise
 * drops the event. Text changes made in code by clearSearch, setSearchedText and the cancel icon
 * also pass through the watcher.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.search.SuggestionsAdapter;

import java.lang.ref.SoftReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View to use to display search filter view
 */

public class SearchHeader extends LinearLayout {

    private static final Logger LOGGER = LoggerFactory.getLogger(SearchHeader.class);

    /**
     * View components
     */
    //////////////////
    private EditText searchEditText;
    private View suggestionsView;
    private RecyclerView suggestionsRecycler;
    private ImageView cancelIcon;

    //-- Listeners
    /**
     * Filter callback
     */
    public interface SearchHeaderListener {

        /**
         * Callback when cancel search icon is touched
         */
        void onCancelClicked();

        /**
         * Callback when search view is touched
         */
        void onSearchViewTouched();

        /**
         * Callback when text changed in search text
         * @param stringText text changed
         */
        void onSearchTextChanged(String stringText);

        /**
         * Callback when search submitted
         * @param searchText text searched
         */
        void onSearchSubmitted(String searchText);

        /**
         * Callback when suggestions content scrolled
         */
        void onSuggestionsScrolled();
    }

    @Nullable
    private SoftReference<SearchHeaderListener> listenerRef;

    /**
     * Text watcher for search box text
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            // Empty text is reported as an empty string and hides the cancel icon, while any other
            // text shows it. For example, deleting the last character, going from "a" to "", hides
            // the icon again.
            String stringText = "";
            if (charSequence.length() > 0) {
                cancelIcon.setVisibility(View.VISIBLE);
                stringText = charSequence.toString();
            } else {
                cancelIcon.setVisibility(View.GONE);
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSearchTextChanged(stringText);
            }
        }

        @Override
        public void afterTextChanged(final Editable editable) {

        }
    };

    //-- CONSTRUCTOR
    ///////////////////

    public SearchHeader(Context context) {
        super(context);
        initViews();
    }

    public SearchHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inits search view
     */
    private void initViews() {
        inflate(getContext(), R.layout.search_header_view, this);
        searchEditText = (EditText)findViewById(R.id.search_edit_text);
        // The suggestions panel is shown only when a listener is present. Returning false leaves
        // the touch to the edit text, so it still takes focus and moves the cursor.
        searchEditText.setOnTouchListener((final View view, final MotionEvent motionEvent) -> {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSearchViewTouched();
                suggestionsView.setVisibility(VISIBLE);
            }
            return false;
        });
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener((final TextView textView, final int i, final KeyEvent keyEvent) -> {
            // Only the done action with non-empty text is consumed. Other actions, or done on an
            // empty box, return false and get the default editor handling without a submit.
            if (i == EditorInfo.IME_ACTION_DONE && searchEditText.getText().length() > 0) {
                String stringText = textView.getText().toString();
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onSearchSubmitted(stringText);
                }
                return true;
            }
            return false;
        });
        cancelIcon = (ImageView)findViewById(R.id.search_cancel);
        // Clearing the text here also fires the text watcher, so the listener gets
        // onSearchTextChanged with an empty string before onCancelClicked.
        cancelIcon.setOnTouchListener((final View view, final MotionEvent motionEvent) -> {
            searchEditText.setText("");
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCancelClicked();
            }
            // Returning false lets the icon keep handling the event; the handler itself runs for
            // every touch event the icon receives.
            return false;
        });
        suggestionsView = findViewById(R.id.search_suggestions_view);
        suggestionsRecycler = (RecyclerView)findViewById(R.id.suggestions_recycler);
        suggestionsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Fires on every scroll state change, including when scrolling comes to rest, so the
        // listener may get several calls per gesture.
        suggestionsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onSuggestionsScrolled();
                }
            }
        });
    }

    //-- PUBLIC INTERFACE ////////////////

    /**
     * Sets search header listener
     * @param listener listener to add
     */
    public void setOnSearchViewTouchListener(SearchHeaderListener listener) {
        // A null argument is ignored and leaves any earlier listener in place.
        if (listener != null) {
            listenerRef = new SoftReference<>(listener);
        }
    }

    /**
     * Sets search suggestions adapter
     * @param suggestionsAdapter suggestions adapter
     */
    public void setSuggestionsAdapter(SuggestionsAdapter suggestionsAdapter) {
        // A null adapter is skipped, so the current adapter stays attached.
        if (suggestionsAdapter != null) {
            suggestionsRecycler.setAdapter(suggestionsAdapter);
        }
    }

    /**
     * Clear search
     */
    public void clearSearch() {
        // Clearing the text runs the text watcher, which hides the cancel icon and reports an
        // empty string, before the suggestions panel is hidden.
        searchEditText.setText("");
        suggestionsView.setVisibility(GONE);
    }


    /**
     * Set searched text
     */
    public void setSearchedText(String text) {
        searchEditText.setText(text);
        // Places the cursor after the last character. The text must not be null, since its length
        // is read here, and setting it also reports the text through the watcher.
        searchEditText.setSelection(text.length());
    }

    /**
     * If suggestions are visibles
     * @return true if suggestions are visibles
     */
    public boolean isSuggestionsVisible() {
        // Returns false for both GONE and INVISIBLE.
        return suggestionsView.getVisibility() == View.VISIBLE;
    }
}
