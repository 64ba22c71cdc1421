/*
 * Converts init-app, update-app and report-usage responses from the server into the records stored
 * locally: server timestamps, poll dimensions, app status, configuration entries, request results
 * and identities. Each method is a static function of its argument and keeps no state. InitAppTask
 * calls four of them inside one database transaction. Null parts of a response give empty arrays,
 * a null status or unset fields.
 */
package app.remote;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.services.common.api.data.Dimensions;
import com.dalrera.android.services.common.api.data.EntryGroup;
import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.Status;
import com.dalrera.android.services.core.internal.data.Identities;
import com.dalrera.android.services.core.internal.data.ServerResponse;
import com.dalrera.android.services.core.internal.data.WsIdentity;
import com.dalrera.android.services.core.internal.data.WsInitApp;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.db.DbIdentity;
import com.dalrera.android.services.core.internal.data.init.Action;
import com.dalrera.android.services.core.internal.data.init.Configuration;
import com.dalrera.android.services.core.internal.data.init.Content;
import com.dalrera.android.services.core.internal.data.init.InitAppResponse;
import com.dalrera.android.services.core.internal.data.init.Polls;
import com.dalrera.android.services.core.internal.data.report.ReportUsageResponse;
import com.dalrera.android.services.core.internal.data.update.UpdateAppResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class InitAppMapper {

    /**
     * Action names recognised by toStatus, mapped to status codes 1 to 4 in the order listed.
     */
    private static final String ACTION_SHOULD_WORK = "SHOULD_WORK";
    private static final String ACTION_SHOULD_UPGRADE = "SHOULD_UPGRADE";
    private static final String ACTION_MUST_UPGRADE = "MUST_UPGRADE";
    private static final String ACTION_NOT_COMPATIBLE = "NOT_COMPATIBLE";

    private static final Logger logger = LoggerFactory.getLogger(InitAppMapper.class);

    @NonNull
    protected static WsInitApp.Response toWsInitAppResponse(@NonNull InitAppResponse initAppResponse) {
        final WsInitApp.Response wsInitApp = new WsInitApp.Response();
        // Stores the server timestamp of this response.
        wsInitApp.serverResponse = new ServerResponse(initAppResponse.getTs());

        final Polls polls = initAppResponse.getPolls();
        if (polls != null) {
            // Poll dimensions are set only when the response carries polls; otherwise mPoll stays
            // unset.
            wsInitApp.mPoll = new Dimensions(polls.getNps(), polls.getRedirectToStore());
        }
        return wsInitApp;
    }

    @Nullable
    protected static Status toStatus(@NonNull InitAppResponse initAppResponse) {
        final WsInitApp.Response wsInitApp = new WsInitApp.Response();
        wsInitApp.serverResponse = new ServerResponse(initAppResponse.getTs());

        final Action action = initAppResponse.getAction();
        if (action != null) {
            // Stays 0 when the action name is null or unrecognised. Example: "MUST_UPGRADE" gives
            // 3, and any other text gives 0.
            int status = 0;

            final String actionName = action.getAction();
            if (actionName != null) {
                switch (actionName) {
                    case ACTION_SHOULD_WORK:
                        status = 1;
                        break;
                    case ACTION_SHOULD_UPGRADE:
                        status = 2;
                        break;
                    case ACTION_MUST_UPGRADE:
                        status = 3;
                        break;
                    case ACTION_NOT_COMPATIBLE:
                        status = 4;
                        break;
                }
            }

            // Message, download URL and count are copied unchanged from the action next to the
            // mapped code.
            return new Status(status, action.getMessage(), action.getDownloadUrl(), action.getCount());
        }

        // No action means no status; the caller passes this null on to insertStatus.
        return null;
    }

    @NonNull
    protected static WsResult toWsResult(@NonNull InitAppResponse initAppResponse) {
        // Service code 0 marks init-app, matching the service = 0 that InitAppTask sets on error
        // results. Update uses 1 and report-usage uses 2.
        return new WsResult.Builder(0, true).withServerTs(initAppResponse.getTs()).build();
    }

    @NonNull
    protected static EntryGroup.EntryItem[] toAppConfigurations(@NonNull InitAppResponse initAppResponse) {
        // Flattens every configuration into entries keyed by its name. Example: configuration "ui"
        // with contents (a, 1) and (null, 2) gives one entry ("ui", "a", "1"), because keyless
        // contents are skipped.
        List<EntryGroup.EntryItem> result = new ArrayList<>();

        final List<Configuration> configurations = initAppResponse.getConfigurations();
        if (configurations != null) {
            for (Configuration configuration : configurations) {
                final String group = configuration.getName();
                final List<Content> contentList = configuration.getContent();

                if (contentList != null) {
                    for (Content content : contentList) {
                        final String key = content.getKey();
                        if (key != null) {
                            result.add(new EntryGroup.EntryItem(group, key, content.getValue()));
                        }
                    }
                }
            }
        }

        // An absent or empty configuration list gives a zero-length array, never null.
        return result.toArray(new EntryGroup.EntryItem[]{});
    }

    @NonNull
    protected static WsResult toUpdateWsResult(@NonNull UpdateAppResponse updateAppResponse) {
        return new WsResult.Builder(1, true).withServerTs(updateAppResponse.getTs()).build();
    }

    @NonNull
    protected static WsResult toReportUsageWsResult(@NonNull ReportUsageResponse reportUsageResponse) {
        return new WsResult.Builder(2, true).withServerTs(reportUsageResponse.getTs()).build();
    }

    @NonNull
    public static DbIdentity[] toDbIdentities(@NonNull Identity[] identities) {
        // One record per identity, in the same order and with the same length, so an empty input
        // gives an empty array.
        final DbIdentity[] dbIdentities = new DbIdentity[identities.length];
        for (int i = 0; i < dbIdentities.length; i++) {
            dbIdentities[i] = new DbIdentity(identities[i]);
        }
        return dbIdentities;
    }

    @NonNull
    protected static DbIdentity[] toUpdateDbIdentities(@NonNull UpdateAppResponse updateAppResponse) {
        final List<DbIdentity> dbIdentities = new ArrayList<>();
        final Identities identities = updateAppResponse.getIdentities();
        if (identities != null) {
            final List<WsIdentity> wsIdentities = identities.getNetworkIdentities();
            if (wsIdentities != null) {
                for (WsIdentity wsIdentity : wsIdentities) {
                    // Each network identity is stored with the fixed arguments 0 and true,
                    // together with its type, value and user profile.
                    dbIdentities.add(new DbIdentity(0, wsIdentity.getIdentityType(), wsIdentity.getValue(), true, wsIdentity.getUserProfile()));
                }
            }
        }

        return dbIdentities.toArray(new DbIdentity[]{});
    }
}
