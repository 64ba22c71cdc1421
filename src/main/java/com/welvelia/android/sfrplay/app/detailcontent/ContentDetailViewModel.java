/*
 * Backs a content detail screen by passing nearly every call to application-wide services, which
 * it looks up once, when the instance is built, from the Application; that Application must
 * implement ServiceProvider. It keeps two observable values of its own: the content the screen
 * currently shows and the rights state produced by checkRights. Rights checking is the only step
 * with real logic here. Accessible content is granted at once, and other content either queues a
 * request and is reported as not granted, or is given to the rights manager together with the
 * shared rights LiveData. Cast calls are guarded so that, without a cast manager, they do nothing
 * or return false or an empty name.
 */
package com.welvelia.android.sfrplay.app.detailcontent;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.dalrera.android.tv.exoplayer.ui.DalreraMediaPlayerView;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.dalrera.android.tv.v2.player.MediaPlayer;
import com.dalrera.android.tv.v2.services.CastService;
import com.dalrera.android.tv.v2.services.ContentService;
import com.dalrera.android.tv.v2.services.DataService;
import com.dalrera.android.tv.v2.services.DownloadService;
import com.dalrera.android.tv.v2.services.OfferService;
import com.dalrera.android.tv.v2.services.RequestQueue;
import com.dalrera.android.tv.v2.model.ContentReference;
import com.dalrera.android.tv.v2.model.DownloadRequest;
import com.dalrera.android.tv.v2.model.Offer;
import com.dalrera.android.tv.v2.model.Resource;
import com.dalrera.android.tv.v2.model.RightsQuery;
import com.dalrera.android.tv.v2.model.RightsState;
import com.dalrera.android.tv.v2.model.content.ChannelContent;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.UnknownContent;
import com.dalrera.android.tv.v2.model.content.ContentEvent;
import com.dalrera.android.tv.v2.model.content.ProgramContent;
import com.dalrera.android.tv.v2.model.download.Download;
import com.dalrera.android.tv.v2.model.download.DownloadState;
import com.dalrera.android.tv.v2.model.recording.RecordingInfo;
import com.dalrera.android.tv.v2.model.recording.RecordingOptions;
import com.welvelia.android.sfrplay.app.cast.CastManager;
import com.welvelia.android.sfrplay.app.services.DownloadPolicy;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.welvelia.android.sfrplay.util.ContentTypes;
import com.welvelia.android.sfrplay.pims.RightsManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentDetailViewModel extends AndroidViewModel {

    private static final Logger logger = LoggerFactory.getLogger(ContentDetailViewModel.class);

    /**
     * Holds the content the screen currently displays. It is written only through
     * setCurrentContent and is exposed as mutable by getContentLiveData.
     */
    private MutableLiveData<Content> contentLiveData = new MutableLiveData<>();
    /**
     * A single instance shared by every checkRights call, so observers registered after an earlier
     * call also receive later results.
     */
    private MutableLiveData<RightsState> rightsLiveData = new MutableLiveData<>();

    /**
     * Field initializers run after super(application) in the constructor, so getApplication() is
     * already set here. Each lookup throws ClassCastException if the Application is not a
     * ServiceProvider.
     */
    private final ContentService contentService = ((ServiceProvider) getApplication()).getService(ContentService.class);
    private final DownloadService downloadService = ((ServiceProvider) getApplication()).getService(DownloadService.class);
    private final DataService dataService = ((ServiceProvider) getApplication()).getService(DataService.class);
    private final OfferService offerService = ((ServiceProvider) getApplication()).getService(OfferService.class);
    private final DownloadPolicy connectivityChecker = ((ServiceProvider) getApplication()).getService(DownloadPolicy.class);
    private final RequestQueue requestQueue = ((ServiceProvider) getApplication()).getService(RequestQueue.class);
    private final RightsManager rightsManager = ((ServiceProvider) getApplication()).getService(RightsManager.class);
    /**
     * The service registered under CastService is cast to CastManager. Every cast method below
     * tests it for null first, so with no manager they do nothing, return false, or return an
     * empty name.
     */
    private final CastManager castManager = (CastManager) ((ServiceProvider) getApplication()).getService(CastService.class);

    public ContentDetailViewModel(Application application) {
        super(application);
    }

    /**
     * Returns the service's LiveData as is; nothing is cached or transformed in this class.
     */
    LiveData<Content> loadContent(Content content) {
        return contentService.getContent(content);
    }

    LiveData<List<Content>> loadRelatedContents(Content pageableContent) {
        return contentService.getRelatedContents(pageableContent);
    }

    public boolean isFavorite(Content pageableContent) {
        // The argument must also be a ContentReference, otherwise this cast throws
        // ClassCastException.
        return contentService.isFavorite((ContentReference) pageableContent);
    }

    void setFavorite(Content reference, boolean favorite) {
        contentService.setFavorite(reference, favorite);
    }

    void setContentState(Content reference, Content.UserRating contentState) {
        contentService.setContentState(reference, contentState);
    }

    public LiveData<DataService.StreamInfo> loadStreamInfo(ContentReference contentReference) {
        return dataService.observeStreamInfo(contentReference);
    }

    DataService.StreamInfoResult getStreamInfo(ContentReference contentReference) {
        return dataService.getStreamInfo(contentReference);
    }

    LiveData<Resource<Offer>> loadOffers(Content content, OfferService.OfferFilter offerFilter) {
        return offerService.getOffers(content, offerFilter);
    }

    MutableLiveData<Content> getContentLiveData() {
        return contentLiveData;
    }

    void setCurrentContent(Content content) {
        // LiveData.setValue may only be called on the main thread, so callers of this method must
        // be on it too.
        contentLiveData.setValue(content);
    }

    /**
     * Resolves rights in one of four ways, and every path returns the same rightsLiveData
     * instance.
     */
    MutableLiveData<RightsState> checkRights(@NonNull Content content) {

        // Accessible content takes a short path: granted is set to true synchronously, and no
        // query or request is made.
        if (content.isAccessible()) {
            rightsLiveData.setValue(RightsState.builder().granted(true).build());
            return rightsLiveData;
        }

        // Optional channels skip the rights query entirely. A request carrying only the id and a
        // platformId extra is queued, and the caller sees not granted right away.
        if (ContentTypes.isOptionalChannel(content)) {

            // Optional channel content
            DownloadRequest request = DownloadRequest.builder().type(DownloadRequest.RequestType.OPTIONAL_CHANNEL)
                    .content(UnknownContent.newBuilder().setId(content.getId()).putExtra("platformId", content.getPlatformId()).build()).build();
            requestQueue.enqueue(request);
            rightsLiveData.setValue(RightsState.builder().granted(false).build());

        } else {

            // VOD content is looked up in the VOD catalog and all other content in the replay
            // catalog, keyed by code, id and platform id.
            RightsQuery query = RightsQuery.builder()
                    .code(content.getCode())
                    .catalogType(ContentTypes.isVod(content) ? RightsQuery.CatalogType.VOD_CATALOG : RightsQuery.CatalogType.REPLAY_CATALOG)
                    .id(content.getId()).platformId(content.getPlatformId()).build();

            // Check if current user has unknown rights
            if (rightsManager.isCheckable(query)) {
                // No value is set on this branch, so rightsLiveData keeps whatever an earlier call
                // left in it until the rights manager, which receives it, updates it.
                rightsManager.check(query, rightsLiveData);
            } else {
                // Queries the manager cannot check are queued as a content-without-right request
                // and are reported as not granted immediately.
                DownloadRequest request = DownloadRequest.builder().type(DownloadRequest.RequestType.CONTENT_WITH_NO_RIGHT).rightsQuery(query).build();
                requestQueue.enqueue(request);
                rightsLiveData.setValue(RightsState.builder().granted(false).build());
            }
        }

        return rightsLiveData;
    }

    /**
     * Recording lookups pass DownloadService.DownloadException straight through, so callers must
     * handle it.
     */
    LiveData<RecordingInfo> loadRecordingInfo(Content pageableContent, RecordingOptions recordingOptions) throws DownloadService.DownloadException {
        return downloadService.getRecordingInfo(pageableContent, recordingOptions);
    }

    void scheduleRecording(Content channelContent, ProgramContent programContent, DownloadService.DownloadItem downloadItem) throws DownloadService.DownloadException {
        downloadService.scheduleRecording(channelContent, programContent, downloadItem);
    }

    LiveData<RecordingInfo> loadRecordingInfoFor(Content channelContent, ProgramContent programContent, Content episodeContent, RecordingOptions recordingOptions) throws DownloadService.DownloadException {
        return downloadService.getEpisodeRecordingInfo(channelContent, programContent, episodeContent, recordingOptions);
    }

    LiveData<RecordingInfo> loadRecordingStatus(Content programContent) throws DownloadService.DownloadException {
        return downloadService.getRecordingStatus(programContent);
    }

    boolean isDownloadEnabled() {
        return downloadService.isEnabled();
    }

    LiveData<List<DownloadService.DownloadItem>> loadDownloadInfo(Content pageableContent) {
        return downloadService.getDownloadItems(pageableContent);
    }

    public DownloadState getOfferStatus(Content content) {
        return downloadService.getOfferStatus(content);
    }

    /**
     * DownloadService.NotFoundException from the service propagates unchanged to the caller.
     */
    DownloadService.DownloadStatus getDownloadItem(Content content) throws DownloadService.NotFoundException {
        return downloadService.getDownloadStatus(content);
    }

    DownloadService.DownloadStatus getDownloadItemById(Content content, String downloadId) throws DownloadService.NotFoundException {
        return downloadService.findDownloadStatus(content, downloadId);
    }

    LiveData<DownloadService.DownloadStatus> observeDownloadItem(Content pageableContent) {
        return downloadService.observeDownloadStatus(pageableContent);
    }

    void refreshDownloads() {
        downloadService.refresh();
    }

    void clearDownloads() {
        downloadService.clear();
    }

    void removeDownload(Content pageableContent) {
        // Dispatch is by runtime type, and ChannelContent is tested first. Content that is neither
        // a channel nor a program falls through to the generic remove.
        if (pageableContent instanceof ChannelContent) {
            ChannelContent channel = (ChannelContent) pageableContent;
            downloadService.removeChannel(channel);
        } else if (pageableContent instanceof ProgramContent) {
            ProgramContent program = (ProgramContent) pageableContent;
            downloadService.removeProgram(program);
        } else {
            downloadService.remove(pageableContent);
        }
    }

    public LiveData<DownloadService.DownloadStatus> loadPlaybackStatus(Content program) {
        return downloadService.getPlaybackStatus(program);
    }

    public LiveData<List<Download>> searchRecordings(String programId) {
        return downloadService.searchRecordings(programId);
    }

    public boolean isNetworkAvailable() {
        return connectivityChecker.isNetworkAvailable();
    }

    Offer getSubscriptionInfo(Content pageableContent) {
        return downloadService.getOffer(pageableContent);
    }

    boolean isCastSessionActive() {
        // Returns false when no cast manager exists, without asking anything else.
        return castManager != null && castManager.isSessionActive();
    }

    boolean isCastingTo(String contentUUID) {
        return castManager != null && castManager.isCastingTo(contentUUID);
    }

    String getCastDeviceName() {
        // Returns an empty name rather than null when there is no cast manager.
        return castManager == null ? "" : castManager.getDeviceName();
    }

    void attachPlayer(DalreraMediaPlayerView.ViewType viewType, MediaPlayer mediaPlayer){
        if (castManager != null) {
            castManager.attach(viewType, mediaPlayer);
        }
    }

    boolean hasCastManager() {
        return castManager != null;
    }

    void attachCastPlayer(MediaPlayer playerView, DalreraMediaPlayerView controllerView, Offer offer) {
        if (castManager != null) {
            castManager.attachPlayer(playerView, controllerView, offer);
        }
    }

    void startCastSession(CastManager.CastSession castSession) {
        if (castManager != null) {
            castManager.startSession(castSession);
        }
    }

    void stopCastSession(CastManager.CastSession castSession) {
        if (castManager != null) {
            castManager.stopSession(castSession);
        }
    }

    void startCast(ContentEvent data) {
        if (castManager != null) {
            castManager.cast(data);
        }
    }

    /**
     * Package-visible and marked VisibleForTesting so tests can read the stream URL; it only
     * forwards to the content service.
     */
    @VisibleForTesting
    String getStreamUrl(Offer offer) {
        return contentService.getStreamUrl(offer);
    }
}
