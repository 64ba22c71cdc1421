/*
 * Shows a live playback diagnostics panel. The constructor inflates the layout, looks up its
 * labels, sets up three histograms (video height, bandwidth, buffered seconds) and starts a tick
 * that reposts itself on the view's message queue. Once a MediaQsInfo source is attached with
 * setExoPlayerQS, each tick copies the player state into a label. While the running flag is set,
 * each tick also samples resolution, bandwidth, buffer, network, host, frame, codec and track data
 * into the labels and histograms. The lifecycle methods only change running, re-initialize the
 * histograms or stop the tick, and setExoPlayerQS has to come before initialize, release or
 * showError, which write to the source directly.
 */
package com.dalrera.android.tv.v2.exoplayer.qs.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.android.tv.v2.exoplayer.qs.DisplayStyle;
import com.dalrera.android.tv.v2.exoplayer.qs.Histogram;
import com.dalrera.android.tv.v2.exoplayer.qs.MediaQsInfo;
import com.dalrera.android.tv.v2.exoplayer.qs.NetworkInfoHelper;
import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaQSPanelView extends LinearLayout {
    private final static Logger LOG = LoggerFactory.getLogger(MediaQSPanelView.class);
    /**
     * Delay between ticks of updateRunnable, which reposts itself with this delay at the end of
     * every run.
     */
    private final static int UPDATE_INTERVAL_MS = 1000;
    private Context context;

    private TextView deviceValue;
    private Histogram resolutionHistogram;
    private TextView resolutionValue;
    private Histogram connectionHistogram;
    private TextView connectionValue;
    private LinearLayout bufferHealthLayout;
    private Histogram bufferHealthHistogram;
    private TextView bufferHealthValue;
    private TextView droppedFramesValue;

    private TextView hostValue;
    private TextView networkValue;
    private TextView ipAddressValue;
    private TextView codecsValue;
    private LinearLayout codecsLayout;
    private String videoCodec;
    private String audioCodec;

    private TextView trackInformationValue;
    private LinearLayout trackInformationLayout;

    private TextView contentInformationValue;

    private TextView playerValue;
    private TextView diagnosticBottomText;

    /**
     * Controls the sampling part of each tick. It is false until initialize, resumeUpdates, onPlay
     * or onReady sets it, and pauseUpdates, release and showError clear it.
     */
    private boolean running = false;

    /**
     * Data source read by every tick. It stays null until setExoPlayerQS, and until then ticks do
     * nothing but reschedule.
     */
    MediaQsInfo playerInfo;


    /*
    Resolution constants and threshold
     */
    final static long MAX_RESOLUTION_VALUE = 2160;
    /**
     * Upper bound of the resolution histogram, which receives the video height on each sampling
     * tick; each histogram is limited to 60 columns through setMaxNumColumns.
     */
    final static int COLUMN_COUNT = 60;


    /*
    Bandwidth constants and thresholds
     */
    final static long MAX_BANDWIDTH = 16000000;
    /**
     * Upper bound of the bandwidth histogram in bits per second, the same unit as the bps label,
     * so 16000000 is 16 Mbps.
     */
    final static int BANDWIDTH_COLUMN_COUNT = 60;

    /*
    Buffer health constants and thresholds
     */
    final static long MAX_BUFFER_HEALTH = 60;
    /**
     * Upper bound of the buffer histogram in whole seconds, because updateBufferHealth divides the
     * buffered milliseconds by 1000 before adding them.
     */
    final static int BUFFER_COLUMN_COUNT = 60;


    /**
     * Delegates through the two-argument constructor to the three-argument one, which does all the
     * setup.
     */
    public MediaQSPanelView(Context context) {
        this(context, null);
        this.context = context;
    }

    public MediaQSPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public MediaQSPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this as root attaches the layout's children to this LinearLayout, so
        // every findViewById call below must come after it.
        LayoutInflater.from(context).inflate(R.layout.player_ui_qs_view, this);

        deviceValue = findViewById(R.id.qs_device_value);
        resolutionHistogram = findViewById(R.id.qs_histogram_resolution);
        resolutionValue = findViewById(R.id.qs_resolution_value);
        initResolutionHistogram();

        connectionHistogram = findViewById(R.id.qs_histogram_connection);
        connectionValue = findViewById(R.id.qs_connection_value);
        initBandwidthHistogram();

        bufferHealthLayout = findViewById(R.id.qs_buffer_health_layout);
        bufferHealthHistogram = findViewById(R.id.qs_histogram_buffer_health);
        bufferHealthValue = findViewById(R.id.qs_buffer_health_value);
        initBufferHealthHistogram();

        droppedFramesValue = findViewById(R.id.qs_dropped_frames_value);
        // The dropped-frames label shows 0 until the first sampling tick fills in the formatted
        // dropped/total string.
        droppedFramesValue.setText("0");

        hostValue = findViewById(R.id.qs_host_value);
        networkValue = findViewById(R.id.qs_network_value);
        ipAddressValue = findViewById(R.id.qs_ip_address_value);
        codecsValue = findViewById(R.id.qs_codecs_value);
        codecsLayout = findViewById(R.id.qs_codecs_layout);
        // The codec and track rows start hidden; updateCodecs and updateTrackInformation show them
        // once either of their values is non-null.
        codecsLayout.setVisibility(View.GONE);

        trackInformationValue = findViewById(R.id.qs_track_information_value);
        trackInformationLayout = findViewById(R.id.qs_track_information_layout);
        trackInformationLayout.setVisibility(View.GONE);

        contentInformationValue = findViewById(R.id.qs_content_information_value);

        playerValue = findViewById(R.id.qs_player_value);
        diagnosticBottomText = findViewById(R.id.player_diagnostic_bottom);
        setDeviceInformation(NetworkInfoHelper.getDeviceName());

        // Starts the tick loop at once; until a source is attached, each tick only reposts itself.
        startUpdates();

    }

    /**
     * Clears the resolution histogram and gives it the 0 to 2160 range and two styles: 0 to 1 for
     * a zero height, and 1 to 1080 with green text.
     */
    private void initResolutionHistogram() {
        resolutionHistogram.reset();

        resolutionHistogram.setRange(0, MAX_RESOLUTION_VALUE);

        resolutionHistogram.setMaxNumColumns(COLUMN_COUNT);
        List<DisplayStyle> thresholds = new ArrayList<>();

        DisplayStyle style0 = new DisplayStyle();
        DisplayStyle style1080 = new DisplayStyle();

        style0.startMs = 0;
        style0.endMs = 1;
        style0.backgroundColor = Color.rgb(0, 0, 0);
        style0.textColor = Color.rgb(0, 0, 0);
        thresholds.add(style0);

        style1080.startMs = 1;
        style1080.endMs = 1080;
        style1080.backgroundColor = Color.rgb(0, 0, 0);
        style1080.textColor = Color.rgb(0xa0, 0xcc, 0x62);
        thresholds.add(style1080);

        resolutionHistogram.setValueThresholds(thresholds);
    }
    
    /**
     * Returns the bandwidth histogram's samples as Histogram.getValues gives them; the two getters
     * below do the same for buffer health and resolution.
     */
    public List<Long> getBandwithValues() {
        return connectionHistogram.getValues();
    }

    public List<Long> getBufferHealthValues() {
        return bufferHealthHistogram.getValues();
    }

    public List<Long> getResolutionValues() {
        return resolutionHistogram.getValues();
    }

    public void setBottomLabelVisibility(int visibility) {
        diagnosticBottomText.setVisibility(visibility);
    }

    /**
     * Posts the text change to the view's message queue, so the TextView is only touched on the UI
     * thread. The constructor calls this with the device name.
     */
    public void setDeviceInformation(String deviceInformation) {
        post(new Runnable() {
                 @Override
                 public void run() {
                     try {
                         deviceValue.setText(deviceInformation);
                     } catch (Exception e) {

                     }
                 }
             }

        );
    }

    /**
     * Attaches the source read by the update loop. It must run before initialize, release and
     * showError, which call setPlayerName on it.
     */
    public void setExoPlayerQS(MediaQsInfo qs) {
        this.playerInfo = qs;

    }

    /**
     * Adds whole seconds to the histogram but rounds for the label. For example, 12700 ms adds 12
     * because integer division truncates, while the label reads 13 s from %.0f of 12.7.
     */
    private void updateBufferHealth() {
        /**
         * Buffer Health Histogram
         */
        String bufferHealthInfo = "";
        long bufferHealthMs = playerInfo.getBufferedDuration();
        bufferHealthHistogram.addValue(bufferHealthMs / (long) 1000);
        bufferHealthInfo += String.format(Locale.getDefault(), "%.0f", ((float) bufferHealthMs / 1000.0f)) + " s";
        bufferHealthValue.setText(bufferHealthInfo);
    }

    private void updateCodecs() {
        /**
         * Codec Information
         */
        audioCodec = playerInfo.getStreamUrl();
        videoCodec = playerInfo.getCodecInfo();
        // Formats both values into the codecs string resource; the row is hidden only when both
        // values are null.
        String codecsInfo = context.getString(R.string.media_player_qs_codecs_value, audioCodec, videoCodec);
        codecsValue.setText(codecsInfo);
        codecsLayout.setVisibility((audioCodec == null && videoCodec == null) ? View.GONE : View.VISIBLE);

    }

    /**
     * Plots the raw bps value, then picks the label unit by strict comparisons. 2500000 gives 2.50
     * Mbps, 1500 gives 1.50 Kbps, and exactly 1000 stays 1000 bps. The decimal separator follows
     * the default locale.
     */
    private void updateBandwidth() {
        /**
         * Connection Histogram
         */

        String bandwidthInfo = "";
        long bandwidth = playerInfo.getBandwidth();

        connectionHistogram.addValue(bandwidth);
        bandwidthInfo += Long.toString(bandwidth) + " bps";
        if (bandwidth > 1000000) {
            bandwidthInfo = String.format(Locale.getDefault(), "%.2f",((float) bandwidth / 1000.0f / 1000.0f)) + " Mbps";
        } else if (bandwidth > 1000) {
            bandwidthInfo = String.format(Locale.getDefault(), "%.2f",((float) bandwidth / 1000.0f)) + " Kbps";
        }
        connectionValue.setText(bandwidthInfo);
    }

    private void updateTrackInformation() {

        String audioTrackTitle = playerInfo.getTrackTitle();
        String textTrackLanguage = playerInfo.getTrackLanguage();

        // NetworkInfoHelper builds the display string from the title and language; the row is
        // visible when either of them is non-null.
        String trackInformation = NetworkInfoHelper.getTrackInfo(context, audioTrackTitle, textTrackLanguage);

        trackInformationValue.setText(trackInformation);

        trackInformationLayout.setVisibility((audioTrackTitle == null && textTrackLanguage == null) ? View.GONE : View.VISIBLE);

    }

    /**
     * Sets six bands in seconds between 0 and 60: 0-1, 1-5, 5-10, 10-15, 15-30 and 30-60, each
     * with its own background and text colour.
     */
    private void initBufferHealthHistogram() {

        bufferHealthHistogram.reset();

        bufferHealthHistogram.setRange(0, MAX_BUFFER_HEALTH);
        bufferHealthHistogram.setMaxNumColumns(BUFFER_COLUMN_COUNT);
        List<DisplayStyle> thresholds = new ArrayList<>();

        DisplayStyle style0 = new DisplayStyle();
        DisplayStyle style1 = new DisplayStyle();
        DisplayStyle style2 = new DisplayStyle();
        DisplayStyle style3 = new DisplayStyle();
        DisplayStyle style4 = new DisplayStyle();
        DisplayStyle style5 = new DisplayStyle();

        style0.startMs = 0;
        style0.endMs = 1;
        style0.backgroundColor = Color.rgb(0, 0, 0);
        style0.textColor = Color.rgb(0, 0, 0);
        thresholds.add(style0);

        style1.startMs = 1;
        style1.endMs = 5;
        style1.backgroundColor = Color.rgb(240, 127, 48);
        style1.textColor = Color.rgb(0xcc, 0x4d, 0x32);
        thresholds.add(style1);

        style2.startMs = 5;
        style2.endMs = 10;
        style2.backgroundColor = Color.rgb(254, 205, 81);
        style2.textColor = Color.rgb(240, 127, 48);
        thresholds.add(style2);

        style3.startMs = 10;
        style3.endMs = 15;
        style3.backgroundColor = Color.rgb(0xa0, 0xcc, 0x62);
        style3.textColor = Color.rgb(254, 205, 81);
        thresholds.add(style3);

        style4.startMs = 15;
        style4.endMs = 30;
        style4.backgroundColor = Color.rgb(98, 141, 203);
        style4.textColor = Color.rgb(0xa0, 0xcc, 0x62);
        thresholds.add(style4);

        style5.startMs = 30;
        style5.endMs = 60;
        style5.backgroundColor = Color.rgb(28, 78, 127);
        style5.textColor = Color.rgb(98, 141, 203);
        thresholds.add(style5);

        bufferHealthHistogram.setValueThresholds(thresholds);
    }

    /**
     * Bands are in bps, built as thousands times 1000 in long arithmetic, with upper bounds of 1,
     * 2.5, 5, 10 and 16 Mbps.
     */
    private void initBandwidthHistogram() {
        connectionHistogram.reset();

        connectionHistogram.setRange(0, MAX_BANDWIDTH);

        connectionHistogram.setMaxNumColumns(BANDWIDTH_COLUMN_COUNT);
        List<DisplayStyle> thresholds = new ArrayList<>();

        DisplayStyle style0 = new DisplayStyle();
        DisplayStyle style1 = new DisplayStyle();
        DisplayStyle style2 = new DisplayStyle();
        DisplayStyle style3 = new DisplayStyle();
        DisplayStyle style4 = new DisplayStyle();
        DisplayStyle style5 = new DisplayStyle();

        style0.startMs = 0;
        style0.endMs = 1;
        style0.backgroundColor = Color.rgb(0, 0, 0);
        style0.textColor = Color.rgb(0, 0, 0);
        thresholds.add(style0);

        style1.startMs = 1;
        style1.endMs = (long) 1000 * 1000;
        style1.backgroundColor = Color.rgb(240, 127, 48);
        style1.textColor = Color.rgb(0xcc, 0x4d, 0x32);
        thresholds.add(style1);

        style2.startMs = (long) 1000 * 1000;
        style2.endMs = (long) 2500 * 1000;
        style2.backgroundColor = Color.rgb(254, 205, 81);
        style2.textColor = Color.rgb(240, 127, 48);
        thresholds.add(style2);

        style3.startMs = (long) 2500 * 1000;
        style3.endMs = (long) 5000 * 1000;
        style3.backgroundColor = Color.rgb(0xa0, 0xcc, 0x62);
        style3.textColor = Color.rgb(254, 205, 81);
        thresholds.add(style3);

        style4.startMs = (long) 5000 * 1000;
        style4.endMs = (long) 10000 * 1000;
        style4.backgroundColor = Color.rgb(98, 141, 203);
        style4.textColor = Color.rgb(0xa0, 0xcc, 0x62);
        thresholds.add(style4);

        style4.endMs = (long) 10000 * 1000;
        style5.endMs = (long) 16000 * 1000;
        style5.backgroundColor = Color.rgb(28, 78, 127);
        style5.textColor = Color.rgb(98, 141, 203);
        thresholds.add(style5);


        connectionHistogram.setValueThresholds(thresholds);
    }

    /**
     * Each run refreshes the player state, samples everything when running is set, and then
     * reposts itself.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first means that when both the constructor and initialize
            // have posted the runnable, only one repost chain survives.
            removeCallbacks(updateRunnable);
            try {
                if (playerInfo != null) {
                    // The state label and the source's player name get the same value on every
                    // tick, even when running is false.
                    playerValue.setText(playerInfo.getPlayerState());
                    playerInfo.setPlayerName(playerInfo.getPlayerState());
                    if (running) {
                        /**
                         * Resolution Histogram
                         */
                        String resolution = "";

                        resolution += Integer.toString(playerInfo.getVideoWidth());
                        resolution += "x";
                        resolution += Integer.toString(playerInfo.getVideoHeight());
                        resolutionValue.setText(resolution);
                        // Only the height is plotted, against the 0 to 2160 range.
                        resolutionHistogram.addValue(playerInfo.getVideoHeight());

                        updateBandwidth();

                        updateBufferHealth();

                        networkValue.setText(NetworkInfoHelper.getNetworkDescription(context));
                        ipAddressValue.setText(context.getString(R.string.media_player_qs_ip_address_value,
                                NetworkInfoHelper.getLocalIpAddress(), NetworkInfoHelper.getPublicIpAddress(context)));

                        // Joins the fields with slashes in the order type, profile, codec, source;
                        // a null value shows as the text null through string concatenation.
                        contentInformationValue.setText(playerInfo.getContentType() + " / " +playerInfo.getContentProfile() + " / " + playerInfo.getContentCodec() + " / " + playerInfo.getContentSource());

                        hostValue.setText(playerInfo.getHostName());
                        String dropped_frames = context.getString(R.string.media_player_qs_dropped_frame_value, playerInfo.getDroppedFrames(), playerInfo.getTotalFrames());
                        droppedFramesValue.setText(dropped_frames);

                        updateCodecs();

                        updateTrackInformation();

                    }
                }



            } catch (Exception e) {

            }
            // The repost sits after the try block, so the loop keeps going when a step throws.
            // Only release removes the runnable.
            postDelayed(updateRunnable, UPDATE_INTERVAL_MS);
        }
    };

    /**
     * Stops sampling but not the tick, so the state label keeps refreshing.
     */
    public void pauseUpdates() {
        running = false;
    }

    public void resumeUpdates() {
        running = true;
    }

    /**
     * Resets all three histograms and sets running to true before posting a tick. playerInfo must
     * already be set, or setPlayerName throws.
     */
    public void initialize() {

        running = true;
        initResolutionHistogram();
        initBandwidthHistogram();
        initBufferHealthHistogram();

        playerValue.setText("init");
        playerInfo.setPlayerName("init");
        post(updateRunnable);
    }

    public void onPlay() {
        running = true;
    }

    public void onReady() {
        running = true;
    }

    public void onStop() {

    }

    /**
     * Stops the loop and marks the state as RELEASED. A later startUpdates or initialize restarts
     * the loop, and its first tick replaces RELEASED with the player state.
     */
    public void release() {
        running = false;
        removeCallbacks(updateRunnable);
        playerValue.setText("RELEASED");
        playerInfo.setPlayerName("RELEASED");
    }

    /**
     * Posts a tick; the removeCallbacks at the start of each tick keeps repeated calls from
     * stacking loops.
     */
    public void startUpdates() {
        post(updateRunnable);
    }

    public void onPlayerDestroyed() {

    }

    /**
     * Stops sampling and shows the error, but the tick is still running, so within a second it
     * replaces the label with the player state.
     */
    public void showError(String error) {
        running = false;
        playerValue.setText("ERROR " + error);
        playerInfo.setPlayerName("ERROR " + error);
    }

    public void onDestroy() {

    }


}
