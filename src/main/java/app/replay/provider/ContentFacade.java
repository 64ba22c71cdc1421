/*
 * Presents one ContentProvider built from two delegates: a ThematicChannelProvider for channel
 * lists, search and asset contents, and an EpgProvider for programs, playback ranges, version info
 * and playback control. The reset, disconnect and setAvailable calls fan out in a fixed order: the
 * TvRepository, the channel delegate, the EPG delegate, then the optional secondary rights
 * provider. A profile listener registered in the constructor turns profile activation and
 * deactivation into setAvailable(false).
 */
package app.replay.provider;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.home.provider.EpgProvider;
import app.home.provider.ThematicChannelProvider;
import app.tv.mapping.ReleaseInfo;
import app.tv.mapping.TvRepository;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.api.ContentProvider;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;
import com.dalrera.android.tv.v2.provider.content.SearchProvider;
import com.dalrera.android.tv.v2.provider.content.StreamProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ContentFacade implements ContentProvider
{
    // LOGGER

    private static final Logger LOG = LoggerFactory.getLogger( ContentFacade.class );

    // MEMBERS

    private TvRepository dataSource;

    /**
     * May be null; every use below checks for null first.
     */
    @Nullable
    private ContentRightsProvider secondaryProvider;

    /**
     * EpgProvider built in the constructor; handles programs, versions and playback.
     */
    private StreamProvider vodProvider;
    /**
     * ThematicChannelProvider built in the constructor; handles channels and search.
     */
    private SearchProvider channelProvider;

    // PROFILE LISTENER





    private ProfileProvider.ProfileListener providerListener = new ProfileProvider.ProfileListener()
    {
        // Other profile steps fall through the switch untouched, so nothing in this listener sets
        // availability back to true.
        @Override
        @MainThread
        public void onProfileChanged( int state, ProfileProvider.Profile profile )
        {
            // ACTIVATING and DESACTIVATING make the content unavailable
            switch ( state )
            {
                case ProfileProvider.Profile.ProfileStep.ACTIVATING:
                    setAvailable( false );
                    break;

                case ProfileProvider.Profile.ProfileStep.DESACTIVATING:
                    setAvailable( false );
                    break;
            }
        }
    };

    // CONSTRUCTOR

    public ContentFacade(
            final Application application,
            final TvRepository dataSource,
            final ExecutorProvider execProvider,
            final GaiaApiClient gaiaProvider,
            final ProfileProvider profileProvider,
            @Nullable final ContentRightsProvider secondaryProvider,
            final EventLogger statusWriter,
            final ErrorReporter errorReporter )
    {
        this.dataSource = dataSource;
        this.secondaryProvider = secondaryProvider;

        // Both delegates get the shared repository and executors; only the channel provider also
        // receives the secondary rights provider.
        this.channelProvider = new ThematicChannelProvider( dataSource, application, execProvider, gaiaProvider, dataSource, secondaryProvider, profileProvider, statusWriter, errorReporter );
        this.vodProvider = new EpgProvider( dataSource, application, execProvider, gaiaProvider, profileProvider, statusWriter, errorReporter );

        // Registered after both delegates are assigned, because the listener calls setAvailable,
        // which uses them.
        profileProvider.addListener( providerListener );
    }

    // ACCESSOR

    @Override
    @Nullable
    public Program getContent( final Channel channel )
    {
        // Null when the EPG provider has no program for the channel.
        return vodProvider.getProgram( channel );
    }

    @Override
    @NonNull
    public LiveData<Program> observeProgram( final Channel channel )
    {
        return vodProvider.observeProgram( channel );
    }

    @Override
    @NonNull
    public LiveData<Long> getPosition()
    {
        // The position exposed here is the EPG provider's last update time.
        return vodProvider.getLastUpdateTime();
    }

    @Override
    @NonNull
    @UiThread
    public LiveData<ReleaseInfo> getPlaybackState()
    {
        // Maps to the EPG version LiveData; getPlaybackStateSync reads the same information as a
        // blocking call.
        return vodProvider.getVersionLiveData();
    }

    @Override
    public LiveData<List<Asset>> getChannels( boolean all )
    {
        // The all flag is passed straight to observeSearch.
        return channelProvider.observeSearch( all );
    }

    @Override
    @NonNull
    public LiveData<List<Content>> getContents()
    {
        return  channelProvider.getAllChannels();
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Program> getPrograms(final String channelRef, final boolean flag )
    {
        return vodProvider.getProgramsForQuery( channelRef, flag );
    }

    @Override
    @NonNull
    public LiveData<Content> getContentDetails( @NonNull final Content content )
    {
        // Programs are already complete, so they are wrapped in a LiveData that holds the value at
        // once; other content types are looked up as broadcasts. setValue must run on the main
        // thread, so this branch must be called there.
        if ( content.getContentType() == Content.ContentType.PROGRAM )
        {
            MutableLiveData<Content> content_liveData = new MutableLiveData<>();
            content_liveData.setValue( content );

            return content_liveData;
        }
        else
        {
            return vodProvider.getBroadcast( content );
        }
    }

    @Override
    public LiveData<List<Content>> getAssetContents( @NonNull Asset asset )
    {
        return channelProvider.searchPrograms( asset );
    }

    @Override
    @NonNull
    public LiveData<List<Asset>> getFeatured()
    {
        return vodProvider.getPlayingChannels();
    }

    @Override
    public boolean isActive()
    {
        // Active means the channel provider has results; isPlayable likewise maps to whether it is
        // searching.
        return channelProvider.hasResults();
    }

    @Override
    @WorkerThread
    public List<Content> getSearchResults(boolean sortDate)
    {
        return channelProvider.getSearchResults( sortDate );
    }

    @Override
    @WorkerThread
    public boolean isPlayable()
    {
        return channelProvider.isSearching();
    }

    @Override
    @WorkerThread
    public ReleaseInfo getPlaybackStateSync()
    {
        return vodProvider.getVersionInfo();
    }

    // SESSION

    @Override
    @NonNull
    @WorkerThread
    public ChannelPrograms startPlaybackRange( final Channel channel, final long start, final long end )
    {
        // Returns the channel's programs between start and end from the EPG provider, passing both
        // bounds unchanged.
        return vodProvider.getProgramsBetween( channel, start, end );
    }

    @Override
    @NonNull
    @WorkerThread
    public ChannelPrograms startPlayback( @NonNull final Channel channel, final long position, final int timeout )
    {
        return vodProvider.startPlayback( channel, position, timeout );
    }

    @Override
    @NonNull
    @WorkerThread
    public ChannelPrograms startLivePlayback( @NonNull final Channel channel, final long position, final int timeout )
    {
        return vodProvider.startLivePlayback( channel, position, timeout );
    }

    @Override
    public void release()
    {
        vodProvider.stopPlayback();
    }

    /**
     * Deactivate and activate touch only the channel provider; reset and disconnect also cover the
     * repository, the EPG provider and the secondary provider.
     */
    @Override
    public void deactivate()
    {
        channelProvider.disconnect();
    }

    @Override
    public void activate()
    {
        channelProvider.reset();
    }

    @Override
    public void reset()
    {
        // Unlike activate, this also reconnects the repository and the secondary provider and
        // clears the EPG caches.
        dataSource.connect();
        channelProvider.reset();
        vodProvider.clearCaches();

        if ( secondaryProvider != null )
            secondaryProvider.connect();
    }

    @Override
    public void disconnect()
    {
        dataSource.disconnect();

        channelProvider.disconnect();

        vodProvider.disconnect();

        if ( secondaryProvider != null )
            secondaryProvider.disconnect();
    }

    @Override
    public void setAvailable( boolean available )
    {
        // The same flag reaches every component; for example, the profile listener's
        // setAvailable(false) passes false to the repository, both delegates and the secondary
        // provider.
        dataSource.connect( available );

        channelProvider.onAvailabilityChanged( available );

        vodProvider.onSessionChanged( available );

        if ( secondaryProvider != null )
            secondaryProvider.connect( available );
    }

    @Override
    public void resume()
    {
        // Resume and pause affect only the EPG provider.
        vodProvider.resume();
    }

    @Override
    public void pause()
    {
        vodProvider.pause();
    }
}
