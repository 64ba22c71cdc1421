/*
 * Keeps channel and VOD code lists taken from remote configuration and answers channel and content
 * checks against them. Construction and connect(boolean) clear both lists and reload them on the
 * background executor once the session is ready. The reload reads the whitelist group's enable
 * flags and pipe-separated lists. isChannelAllowed and hasRight read whichever list reference is
 * current, so their answers change when a reload completes.
 */
package com.welvelia.androidtv.sfrplay.settings;

import android.app.Application;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.cache.executor.ExecutorProvider;

import com.dalrera.android.services.common.api.data.EntryGroup;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;

import app.core.services.LoggerAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Whitelist provider
 *
 */
public class WhitelistProvider implements ContentRightsProvider {

    private static final boolean DEBUG = false;

    private final static Logger LOG = LoggerFactory.getLogger(WhitelistProvider.class);

    //
    // Keys
    //

    private static final String WHITELIST_GROUP = "com.welvelia.androidtv.ott.whitelist";
    /**
     * Entry keys looked up inside the WHITELIST_GROUP entry group; each enable flag and its list
     * are separate entries.
     */
    private static final String CHANNEL_ENABLED_KEY = "channel-whitelist-enable";
    private static final String CHANNEL_LIST_KEY = "channel-whitelist";
    private static final String VOD_ENABLED_KEY = "vod-whitelist-enable";
    private static final String VOD_LIST_KEY = "vod-whitelist";

     /**
     * The application context
     */
    private Application application;

    /**
     * The task executor
     */
    private ExecutorProvider taskExecutor;

    /**
     * The session provider
     */
    private ProfileProvider sessionProvider;

    /**
     * The list of channels
     */
    public List<String> channelWhitelist = null;

    /**
     * The list of VOD
     */
    public List<String> vodWhitelist = null;

    /**
     * Starts a reload immediately, so both lists are null until the background task finishes.
     */
    public WhitelistProvider(Application application, ExecutorProvider taskExecutor, ProfileProvider sessionProvider) {

        this.application = application;
        this.taskExecutor = taskExecutor;
        this.sessionProvider = sessionProvider;

        // Load the whitelists in background
        refreshWhitelists();
    }

    @Override
    public void connect() {
        // Nothing
    }

    @Override
    public void disconnect() {
        // Nothing
    }

    private void refreshWhitelists() {

        // Both lists are cleared before the task is queued. During a reload, isChannelAllowed
        // returns false for any non-null channel and hasRight returns false.
        channelWhitelist = null;
        vodWhitelist = null;

        taskExecutor.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // Runs on the background executor, so any wait for the FULL profile mode happens
                // off the caller's thread.
                sessionProvider.waitForReady(ProfileProvider.ProfileMode.FULL);
                // Whitelists are only loaded when the session has an identifier
                if (!TextUtils.isEmpty(sessionProvider.getUserId())) {
                    WhitelistConfig whitelist = loadWhitelist();
                    // A list is published only when its enable flag is true. A disabled flag or an
                    // empty user id leaves that list null, which the check methods treat as having
                    // no whitelist.
                    if (whitelist.isChannelEnabled()) {
                        channelWhitelist = whitelist.getChannelList();
                    }
                    if (whitelist.isVodEnabled()) {
                        vodWhitelist = whitelist.getVodList();
                    }
                }
            }
        });
    }

    @Override
    public
    @WorkerThread
    boolean isChannelAllowed(Channel channel) {

        // Accepted channel by default
        if (channel == null) {
            // A null channel returns true before any list is consulted.
            return true;
        }

        // Refused if no whitelist
        List<String> channelWhitelist = this.channelWhitelist;
        // Reads the field once into a local, so the null check and the lookup use the same list
        // even if a reload replaces the field meanwhile. The result is false with no list, false
        // for a code in the list, and true for a code not in it.
        if (channelWhitelist == null) {
            return false;
        }

        // Don't check PIN for whitelisted channels
        return !channelWhitelist.contains(channel.getCode());
    }

    @Override
    public void connect(boolean pinEnabled) {
        // Reloads whatever pinEnabled is; connect() and disconnect() do nothing.
        refreshWhitelists();
    }

    @Override
    public
    @WorkerThread
    boolean hasRight(String language, String content) {
        // Empty or null content is refused, and language is not used. Otherwise the result is
        // false with no list or when the content is listed, and true when it is not.
        if (TextUtils.isEmpty(content)) return false;

        // Refused if no whitelist
        List<String> vodWhitelist = this.vodWhitelist;
        if (vodWhitelist == null) {
            return false;
        }

        // Don't check PIN for whitelisted contents
        return !vodWhitelist.contains(content);
    }

    /**
     * Plain holder filled by loadWhitelist. Its defaults are disabled flags and empty lists, so
     * missing keys leave a feature off.
     */
    public static class WhitelistConfig {

        boolean channelEnabled = false;

        List<String> channelList = new ArrayList<>();

        boolean vodEnabled = false;

        List<String> vodList = new ArrayList<>();

        public List<String> getChannelList() {
            return channelList;
        }

        public List<String> getVodList() {
            return vodList;
        }

        public boolean isChannelEnabled() {
            return channelEnabled;
        }

        public boolean isVodEnabled() {
            return vodEnabled;
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Same splitting as PlayConfig.parseList: '|' separators, trimmed pieces, empty runs skipped.
     */
    private static List<String> parseList(String list) {
        StringTokenizer tokenizer = new StringTokenizer(list, "|", false);
        List<String> channels = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            channels.add(tokenizer.nextToken().trim());
        }
        return channels;
    }

    @WorkerThread
    private static WhitelistConfig loadWhitelist() {
        WhitelistConfig config = new WhitelistConfig();

        // Every entry of every matching group is checked against all four keys, so when a key
        // appears more than once the last value read wins. Boolean.parseBoolean treats anything
        // but "true", in any case, as false.
        for (final EntryGroup eg : LoggerAccessor.getLogger().getEvents()) {
            if (TextUtils.equals(eg.name, WHITELIST_GROUP)) {
                for (final EntryGroup.EntryItem ei : eg.entries) {
                    if (TextUtils.equals(ei.key, CHANNEL_ENABLED_KEY)) {
                        config.channelEnabled = Boolean.parseBoolean(ei.value);
                    }
                    if (TextUtils.equals(ei.key, CHANNEL_LIST_KEY)) {
                        config.channelList = parseList(ei.value);
                    }
                    if (TextUtils.equals(ei.key, VOD_ENABLED_KEY)) {
                        config.vodEnabled = Boolean.parseBoolean(ei.value);
                    }
                    if (TextUtils.equals(ei.key, VOD_LIST_KEY)) {
                        config.vodList = parseList(ei.value);
                    }
                }
            }
        }

        return config;
    }
}
