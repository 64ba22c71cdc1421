/*
 * Storage contract for TV app state, adding account, version, settings, channel and catalog
 * operations to the watchlist, device and connection providers it extends. E is the
 * current-program type, F the version record that is looked up, observed and saved by feature, and
 * G the group type; getGroup itself returns a GroupInfo.
 */
package app.tv.mapping;

import android.arch.lifecycle.LiveData;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;
import com.dalrera.android.tv.v2.provider.DeviceProvider;
import com.dalrera.android.tv.v2.provider.content.WatchlistProvider;

import java.util.List;

public interface TvRepository<E extends LoginInfo, F extends ReleaseInfo, G extends GroupInfo> extends WatchlistProvider, DeviceProvider, Connectable {

    E getCurrentProgram();
    /**
     * Returns LiveData, so callers observe the version for a feature as it changes rather than
     * reading it once.
     */
    LiveData<F> observeVersion(String feature);
    void updateCurrentProgram(int accessBy, String crmId, String msisdn, String ascId, String ottId, String procableId, String displayName);
    void updateCurrentProgramFlags(int clientStatus, boolean restartAvailable, boolean npvrAvailable, int rmcsportClientType);
    void insertProgram(String feature, String login, int accessBy, String crmId, String msisdn, String ascId, String ottId, String procableId, String displayName, int rmcsportClientType, boolean clientStatus, boolean npvrAvailable, int restartAvailable);
    void insertSettings(String feature, String rmcsportClientType, String valid, boolean isVip, boolean promoCode, String countryId, String birthdate);
    void removeVersion(String key);
    void saveVersion(F version);
    /**
     * The data argument is an untyped Object, so each implementation chooses which payload types
     * it handles; the provider may be null.
     */
    void onProviderUpdate(@Nullable ContentRightsProvider contentRightsProvider, Object data);
    void addVersion(String feature, String version);
    void replaceChannels(List<Content> list);
    ChannelInfo getChannel(String channelId);
    List<Channel> getChannels();
    List<Asset> getReplays();
    List<Asset> getRecordings();
    void clearProgramCache();
    void clearContents();
    void clearSvodCache();
    void clearExpired();
    GroupInfo getGroup(String name);
    F getVersion(String feature);
}
