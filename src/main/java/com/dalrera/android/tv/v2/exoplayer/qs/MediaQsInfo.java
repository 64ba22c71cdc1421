/*
 * Holds the playback statistics and descriptive strings shown in a quick-settings debug panel, and
 * turns them into a text report. attachPlayer registers a PlayerEventAdapter and, for
 * ExoMediaPlayer instances, a PlayerAnalyticsListener; both receive this object so they can push
 * values through the setters. detachPlayer, called with the same player, removes them. getView
 * lazily creates the MediaQSPanelView and hands it this object; the panel-forwarding methods do
 * nothing before that view exists or after detachPanel. buildDebugInfo combines the stored fields,
 * network helper lookups and the panel's history lists.
 */
package com.dalrera.android.tv.v2.exoplayer.qs;

import com.welvelia.android.sfrplay.R;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.View;

import app.player2.ExoMediaPlayer;
import app.player.Player;

import com.dalrera.android.tv.v2.exoplayer.qs.widget.MediaQSPanelView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Exo media quick settings information.
 */

public class MediaQsInfo {

    private int videoWidth, videoHeight;
    private int droppedFrames;
    private long totalFrames;
    private long bandwidth;
    private long bufferedDuration;

    private MediaQSPanelView panelView;

    /**
     * Kept across attachPlayer calls and recreated only after detachPlayer clears it.
     */
    private PlayerEventAdapter sessionListener = null;
    private PlayerAnalyticsListener analyticsListener = null;

    private long currentPosition = 0, seekPosition = 0;
    /**
     * Sentinels meaning no non-negative bandwidth sample has arrived yet; reset restores them.
     */
    private long maxBandwidth = Long.MIN_VALUE;
    private long minBandwidth = Long.MAX_VALUE;

    private String streamUrl = "";
    private String codecInfo = "";
    private String trackTitle = "";
    private String trackLanguage = "";
    private String hostName = "";
    private String contentType = "";
    private String contentProfile = "";
    private String contentSource = "";
    private String contentCodec = "";
    /**
     * Initial state until setPlayerState reports one, and the value that reset returns to.
     */
    private String playerState = "pending";
    private String playerName = "";

    private static final Logger logger = LoggerFactory.getLogger(MediaQsInfo.class);

    public MediaQsInfo() {
    }

    /**
     * Stores every sample as the current bandwidth but widens min and max only with non-negative
     * samples. Example: samples 500, 800 and -1 leave bandwidth at -1, min at 500 and max at 800.
     */
    public void updateBandwidth(int streamType, long bitrate, long bandwidth) {
        this.bandwidth = bandwidth;
        if (bandwidth >= 0) {
            if (bandwidth < this.minBandwidth) {
                this.minBandwidth = bandwidth;
            }

            if (bandwidth > this.maxBandwidth) {
                this.maxBandwidth = bandwidth;
            }
        }
    }

    public void setCurrentPosition(long position) {
        this.currentPosition = position;
        // Keeps seekPosition from lagging behind playback. Example: with seekPosition at 10,000, a
        // new position of 12,000 moves seekPosition to 12,000, while a new position of 8,000
        // leaves it at 10,000.
        if (this.seekPosition - this.currentPosition < 0) {
            this.seekPosition = this.currentPosition;
        }
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getTrackTitle() {
        return this.trackTitle;
    }

    public String getTrackLanguage() {
        return this.trackLanguage;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentSource() {
        return this.contentSource;
    }

    public void setContentSource(String contentSource) {
        this.contentSource = contentSource;
    }

    public int getDroppedFrames() {
        return this.droppedFrames;
    }

    public long getTotalFrames() {
        return this.totalFrames;
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public String getHostName() {
        return this.hostName;
    }

    public long getBandwidth() {
        return this.bandwidth;
    }

    public String getPlayerState() {
        return this.playerState;
    }

    public String getContentCodec() {
        return this.contentCodec;
    }

    public String getContentProfile() {
        return this.contentProfile;
    }

    public String getCodecInfo() {
        return this.codecInfo;
    }

    /**
     * Clears the statistics gathered for the previous content.
     */
    public void reset() {
        // contentType, contentProfile, contentSource, contentCodec and playerName are not cleared
        // here, so they carry over to the next content until set again.
        this.videoWidth = this.videoHeight = this.droppedFrames = 0;
        this.totalFrames = this.bandwidth = this.bufferedDuration = 0;
        this.currentPosition = this.seekPosition = 0;
        this.maxBandwidth = Long.MIN_VALUE;
        this.minBandwidth = Long.MAX_VALUE;
        this.streamUrl = this.codecInfo = this.trackTitle = this.trackLanguage = this.hostName = "";
        this.playerState = "pending";
    }

    public void resetSeekPosition() {
        this.seekPosition = this.currentPosition;
    }

    /**
     * Pauses updates before dropping the reference; the next getView then builds a fresh panel.
     */
    public void detachPanel() {
        if (this.panelView != null) {
            this.panelView.pauseUpdates();
        }
        this.panelView = null;
    }

    /**
     * This method and the panel methods after it forward to the attached view only; with no panel
     * they do nothing.
     */
    public void showPanel() {
        if (this.panelView != null) {
            this.panelView.resumeUpdates();
        }
    }

    public void hidePanel() {
        if (this.panelView != null) {
            this.panelView.onStop();
        }
    }

    public void startPanelUpdates() {
        if (this.panelView != null) {
            this.panelView.onPlayerDestroyed();
        }
    }

    public void stopPanelUpdates() {
        if (this.panelView != null) {
            this.panelView.initialize();
        }
    }

    public void pausePanel() {
        if (this.panelView != null) {
            this.panelView.onDestroy();
        }
    }

    public void refreshPanel() {
        if (this.panelView != null) {
            this.panelView.onPlay();
        }
    }

    public void collapsePanel() {
        if (this.panelView != null) {
            this.panelView.onReady();
        }
    }

    public void refreshPanelLayout() {
        if (this.panelView != null) {
            this.panelView.release();
        }
    }

    public long getBufferedDuration() {
        return this.bufferedDuration;
    }


    /**
     * call this to set the player name.
     *
     * @param playerName player name
     */
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * call this to set the player state.
     *
     * @param state player state
     */
    public void setPlayerState(String state) {
        this.playerState = state;
    }

    /**
     * call this to set the content codec info.
     *
     * @param codecInfo codec info
     */
    public void setContentCodec(String codecInfo) {
        this.contentCodec = codecInfo;
    }

    /**
     * call this to set the content profile.
     *
     * @param profile content profile
     */
    public void setContentProfile(String profile) {
        this.contentProfile = profile;
    }

    /**
     * call this to show an error message on the panel.
     *
     * @param message error message
     */
    public void showMessage(String message) {
        if (this.panelView != null) {
            this.panelView.showError(message);
        }
    }

    /**
     * call this to detach the listeners from a player.
     *
     * @param mediaPlayer media player instance
     */
    public void detachPlayer(@NonNull Player mediaPlayer) {
        // Both listener fields are nulled so that a later attachPlayer creates fresh ones. The
        // analytics listener is removed only when the player is an ExoMediaPlayer, matching how it
        // was added.
        if (this.sessionListener != null) {
            mediaPlayer.removeListener(this.sessionListener);
            this.sessionListener = null;
        }
        if (this.analyticsListener != null) {
            if (mediaPlayer instanceof ExoMediaPlayer) {
                ((ExoMediaPlayer)mediaPlayer).removeAnalyticsListener(this.analyticsListener);
            }
            this.analyticsListener = null;
        }
    }

    public void resetPlayer(@NonNull Player mediaPlayer) {
        this.detachPlayer(mediaPlayer);
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setHostName(String hostname) {
        this.hostName = hostname;
    }

    public View getView(Context context) {

        // The panel is created once and linked back to this object before initialize and onPlay
        // run, so it can read this object's values from the start; later calls return the same
        // view.
        if (this.panelView == null) {
            this.panelView = new MediaQSPanelView(context);
            this.panelView.setExoPlayerQS(this);
            this.panelView.initialize();
            this.panelView.onPlay();
        }
        return this.panelView;
    }

    public void setFrameStats(int droppedFrames, long totalFrames) {
        this.droppedFrames = droppedFrames;
        this.totalFrames = totalFrames;
    }

    /**
     * Same clamp as setCurrentPosition: a requested seek earlier than the current position is
     * raised to it.
     */
    public void setSeekPosition(long maxValue, long seekPosition) {
        this.seekPosition = seekPosition;
        if (this.seekPosition - this.currentPosition < 0) {
            this.seekPosition = this.currentPosition;
        }
    }

    public void setCodecInfo(String codecInfo) {
        this.codecInfo = codecInfo;
    }

    public void setTrackInfo(String contentDescription, String contentLanguage) {
        this.trackTitle = contentDescription;
        this.trackLanguage = contentLanguage;
    }

    public String buildDebugInfo(Context context) {

        StringBuilder debugInfo = new StringBuilder();

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Stays empty if the package lookup fails, so the report still builds with a blank
        // version.
        String versionName = "";

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        debugInfo.append(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
                .append(" ")
                .append(versionName)
                .append("\n")
                .append(context.getString(R.string.media_player_qs_device_label))
                .append(" ")
                .append(NetworkInfoHelper.getDeviceName())
                .append("\n");
        debugInfo.append(context.getString(R.string.media_player_qs_network_label))
                .append(" ")
                .append(NetworkInfoHelper.getNetworkDescription(context))
                .append("\n");
        // The local and public addresses are formatted into one localized string resource.
        debugInfo.append(context.getString(R.string.media_player_qs_ip_address_value, NetworkInfoHelper.getLocalIpAddress(), NetworkInfoHelper.getPublicIpAddress(context)))
                .append("\n");
        debugInfo.append(context.getString(R.string.media_player_qs_content_information_label))
                .append(" ")
                .append(this.contentType)
                .append(" / ")
                .append(this.contentProfile)
                .append(" / ")
                .append(this.contentCodec)
                .append(" / ")
                .append(this.contentSource)
                .append("\n");
        debugInfo.append(context.getString(R.string.media_player_qs_codecs_label))
                .append(" ")
                .append(this.streamUrl)
                .append("/")
                .append(this.codecInfo)
                .append("\n");
        debugInfo.append(context.getString(R.string.media_player_qs_track_information_label))
                .append(" ")
                .append(NetworkInfoHelper.getTrackInfo(context, this.trackTitle, this.trackLanguage))
                .append("\n");
        debugInfo.append(context.getString(R.string.media_player_qs_host_label))
                .append(" ")
                .append(this.hostName)
                .append("\n");

        // History lines come from the panel's charts and appear only when a panel exists and the
        // list is non-empty; each line ends with its own newline from formatValues.
        if (this.panelView != null) {
            List<Long> bandwithValues = this.panelView.getBandwithValues();
            if (bandwithValues != null && bandwithValues.size() > 0) {
                debugInfo.append(context.getString(R.string.media_player_qs_connection_speed_label))
                        .append(" ")
                        .append(this.formatValues(bandwithValues));
            }

            List<Long> healthValues = this.panelView.getBufferHealthValues();
            if (healthValues != null && healthValues.size() > 0) {
                debugInfo.append(context.getString(R.string.media_player_qs_buffer_health_label))
                        .append(" ")
                        .append(this.formatValues(healthValues));
            }

            List<Long> resValues = this.panelView.getResolutionValues();
            if (resValues != null && resValues.size() > 0) {
                debugInfo.append(context.getString(R.string.media_player_qs_resolution_label))
                        .append(" ")
                        .append(this.formatValues(resValues));
            }
        }

        // resolution
        debugInfo.append(context.getString(R.string.media_player_qs_resolution_label))
                .append(" ")
                .append(Integer.toString(this.videoWidth))
                .append("x")
                .append(Integer.toString(this.videoHeight))
                .append("\n");

        // dropped frames
        debugInfo.append(context.getString(R.string.media_player_qs_dropped_frames_label))
                .append(" ")
                .append(Integer.toString(this.droppedFrames))
                .append("/")
                .append(Long.toString(this.totalFrames))
                .append("\n");

        // player name
        debugInfo.append(context.getString(R.string.media_player_qs_player_label))
                .append(" ")
                .append(this.playerName)
                .append("\n");

        return debugInfo.toString();
    }

    /**
     * Joins values with commas and ends with a newline. Example: [3, 5, 8] becomes "3,5,8\n"; an
     * empty list would give just "\n", but callers only pass non-empty lists.
     */
    private String formatValues(List<Long> listValues) {

        StringBuilder stringValues = new StringBuilder();

        int maxValueIndex = listValues.size() - 1;
        for (int valueIndex = 0; valueIndex < listValues.size(); valueIndex += 1) {
            stringValues.append(Long.toString(listValues.get(valueIndex)));
            if (valueIndex < maxValueIndex) {
                stringValues.append(",");
            }
        }
        stringValues.append("\n");
        return stringValues.toString();
    }

    public void setBufferedDuration(long duration) {
        this.bufferedDuration = duration;
    }

    /**
     * call this to associate again an existing player.
     *
     * @param mediaPlayer media player instance
     */
    public void attachPlayer(@NonNull Player mediaPlayer) {

        // The session listener is told about the player only when it is first created; later
        // attaches re-register the existing listener without that call.
        if (this.sessionListener == null) {
            this.sessionListener = new PlayerEventAdapter(this);
            this.sessionListener.onPlayerAttached(null, mediaPlayer);
        }
        mediaPlayer.addListener(this.sessionListener);

        // The analytics listener is always created but is registered only for an ExoMediaPlayer.
        if (this.analyticsListener == null) {
            this.analyticsListener = new PlayerAnalyticsListener(this);
        }
        if (mediaPlayer instanceof ExoMediaPlayer) {
            ((ExoMediaPlayer)mediaPlayer).addAnalyticsListener(this.analyticsListener);
        }
    }
}
