/*
 * Shows one error message in a themed layout. newInstance stores the text in the fragment
 * arguments, and onCreateView reads it back into the message view, showing a generic string
 * resource when the argument is missing, null or empty.
 */
package com.welvelia.androidtv.liveplayer.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorMessageFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(ErrorMessageFragment.class);

    private static final String ARG_ERROR_MESSAGE = "error_message";

    public static final String TAG = "MessageFragment";

    private TextView messageView;

    /**
     * Keeping the message in the arguments instead of a field lets it survive when the framework
     * recreates the fragment. A null message is accepted here and replaced later.
     */
    public static ErrorMessageFragment newInstance(String errorMessage) {
        ErrorMessageFragment fragment = new ErrorMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ERROR_MESSAGE, errorMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a theme wrapper makes the layout resolve its attributes
        // against the leanback style instead of the activity's own theme.
        LayoutInflater messageInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.SFRLeanbackTheme));
        View view = messageInflater.inflate(R.layout.tv_live_message_fragment, container, false);
        messageView = view.findViewById(R.id.player_error_message);

        String errMessage = null;

        if(getArguments() != null) {
            errMessage = getArguments().getString(ARG_ERROR_MESSAGE);
        }

        // TextUtils.isEmpty is true for both null and a zero-length string, so a missing argument
        // and an empty message both fall back to the generic text.
        if (TextUtils.isEmpty(errMessage)) {
            errMessage = getString(R.string.androidtv_error_generic_message);
        }

        messageView.setText(errMessage);

        return view;
    }
}
