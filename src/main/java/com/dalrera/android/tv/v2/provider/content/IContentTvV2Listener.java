/*
 * Both callbacks return nothing; hasAccess carries the new access state.
 */
package com.dalrera.android.tv.v2.provider.content;

/**
 * Told of a session reset and of a change of the TV access rights.
 */
public interface IContentTvV2Listener
{
    void onReset();

    void onAccessChanged(boolean hasAccess);
}
