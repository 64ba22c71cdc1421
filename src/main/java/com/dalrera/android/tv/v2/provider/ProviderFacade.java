/*
 * Single type combining the service, reminder, channel, search, combined, content stream,
 * recording and parental provider contracts. One object implementing it can be handed to any code
 * that needs one of those eight providers, and it adds no methods of its own.
 */
package com.dalrera.android.tv.v2.provider;

import com.dalrera.android.tv.v2.provider.content.CombinedProvider;
import com.dalrera.android.tv.v2.provider.content.ContentStreamProvider;
import com.dalrera.android.tv.v2.provider.content.ParentalProvider;
import com.dalrera.android.tv.v2.provider.content.RecordingProvider;
import com.dalrera.android.tv.v2.provider.content.ReminderProvider;
import com.dalrera.android.tv.v2.provider.content.SearchProvider;
import com.dalrera.android.tv.v2.provider.content.TvChannelProvider;
import com.dalrera.android.tv.v2.provider.service.ServiceProvider;

public interface ProviderFacade extends ServiceProvider,
        ReminderProvider,
        TvChannelProvider,
        SearchProvider,
        CombinedProvider,
        ContentStreamProvider,
        RecordingProvider,
        ParentalProvider {
}
