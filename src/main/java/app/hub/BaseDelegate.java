/*
 * Holds the shared state of a hub screen's delegate: enabled and visible flags, three optional
 * texts, an int value and the owning activity. Concrete delegates handle the login, line-selection
 * and account callbacks that BaseHubActivity forwards to whatever getDelegate returns.
 */
package app.hub;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import c.e.a.b.b.callback.ConfirmLineCallback;
import c.e.a.b.b.callback.NotAuthenticatedCallback;
import c.e.a.b.b.callback.SelectLineCallback;

/**
 * Base delegate of a hub activity
 */

public abstract class BaseDelegate implements NotAuthenticatedCallback, ConfirmLineCallback, SelectLineCallback {

    protected boolean enabled = false;
    protected boolean visible = false;
    protected String title;
    protected String message;
    protected String detail;
    protected int flags;
    protected BaseHubActivity activity;

    /**
     * The index argument is kept in flags. Enabled and visible both start false until a caller
     * sets them.
     */
    public BaseDelegate(@NonNull BaseHubActivity activity, int index, @Nullable String title, @Nullable String message, @Nullable String detail) {

        this.title = title;
        this.message = message;
        this.detail = detail;
        this.flags = index;
        this.activity = activity;

    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    public enum Kind {
        OTHER
    }
}
