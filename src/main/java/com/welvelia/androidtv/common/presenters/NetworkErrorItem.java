/*
 * A leanback Row that carries only a message string. MessageRowPresenter shows it, and create
 * fills it from the network error string resource.
 */
package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.Row;

import com.welvelia.androidtv.common.R;

/**
 * Row showing a message instead of content: the network error, or the given text.
 */
public class NetworkErrorItem extends Row {

    private final String message;

    public NetworkErrorItem(String message) {
        this.message = message;
    }

    /**
     * Row with the message of a failed data request.
     */
    public static NetworkErrorItem create(Context context) {
        return new NetworkErrorItem(context.getString(R.string.network_error_message));
    }

    public String getMessage() {
        return message;
    }
}
