package com.welvelia.android.sfrplay.app.tv.live;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.DataResult;
import com.dalrera.android.tv.v2.model.EpgGrid;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.Subscription;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.services.ContentService;
import com.dalrera.android.tv.v2.service.EpgService;
import com.dalrera.android.tv.v2.service.PlayerSettingsService;
import com.dalrera.android.tv.v2.service.SubscriptionService;
import com.dalrera.android.tv.v2.service.timeshift.Timeshift;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds live-channel selection and focus state and forwards data requests to the content service.
 * A selection is made only once the channel list is known, via applyPendingSelection.
 */
public class TvLiveViewModel extends AndroidViewModel {

    private static final Logger LOG = LoggerFactory.getLogger(TvLiveViewModel.class);

    private ContentService liveRepository;
    private MutableLiveData<Content> selectedContent = new MutableLiveData<>();
    private MutableLiveData<Content> focusedContent = new MutableLiveData<>();

    private List<Content> channelContents;
    private String selectedChannelId;
    private PlayerSettingsService playerSettings;

    private SubscriptionService channelSubscriptions;

    public TvLiveViewModel(Application application) {
        super(application);
        liveRepository = ((ServiceProvider) getApplication()).getService(ContentService.class);
        playerSettings = ((ServiceProvider) getApplication()).getService(PlayerSettingsService.class);
        channelSubscriptions = ((ServiceProvider) getApplication()).getService(SubscriptionService.class);
    }

    public LiveData<List<Category>> loadChannels(boolean accessibleOnly) {
        return liveRepository.getCategories(accessibleOnly);
    }

    public LiveData<List<Content>> loadChannelContents(Category channel) {
        return liveRepository.getContents(channel);
    }

    /**
     * Returns false when the content is a channel the user has not subscribed to. It is still
     * stored as selected, so observers see it either way. The subscription request is sent only
     * when isKid is true.
     */
    public boolean selectContent(Content content, boolean isKid) {
        if (content instanceof Channel && !((Channel) content).isSubscribed()) {
            if (isKid) {
                // Ask for the optional channel subscription
                Subscription channel = Subscription.builder()
                        .type(Subscription.Type.OPTIONAL_CHANNEL)
                        .content(content)
                        .build();
                channelSubscriptions.requestSubscription(channel);
            }
            selectedContent.setValue(content);
            return false;
        }

        selectedContent.setValue(content);
        return true;
    }

    public boolean selectContent(Content content) {
        return selectContent(content, true);
    }

    public MutableLiveData<Content> getSelectedContent() {
        return selectedContent;
    }

    /**
     * Every non-null focused content is cast to Channel, so passing any other Content type throws
     * ClassCastException. The id is saved as the last channel only when it is non-null.
     */
    public void setFocusedContent(Content content) {
        focusedContent.setValue(content);

        if(content != null) {
            Channel channel = (Channel) content;
            if(channel.getId() != null) {
                playerSettings.setLastChannelId(channel.getId());
            }

        }
    }

    public MutableLiveData<Content> getFocusedContent() {
        return focusedContent;
    }

    public boolean updateFavorite(Content content, boolean isFavorite) {
        liveRepository.setFavorite(content, isFavorite);
        return isFavorite;
    }

    public boolean isRecordable(Content content) {
        return liveRepository.isRecordable((Item) content);
    }

    public LiveData<List<Category>> loadAllChannels() {
        return liveRepository.getAllCategories();
    }


    @WorkerThread
    public Timeshift.Info getTimeshiftInfo(Channel channel, long pos, long duration) {
        return liveRepository.getTimeshiftInfo(channel, pos, duration);
    }

    public LiveData<DataResult<EpgGrid>> loadEpg(Content previous,
                                                 EpgService.Period percentages ) {
        return liveRepository.getEpg(previous, percentages);
    }

    public boolean isTimeshiftAvailable( ) {
        return liveRepository.isTimeshiftAvailable();
    }

    public LiveData<Program> loadCurrentProgram(Channel channel) {
        return liveRepository.getCurrentProgram(channel);
    }

    /**
     * Clears the selection before applying, because applyPendingSelection does nothing while a
     * selection exists. If the list is not loaded yet, the id is kept and applied by
     * setChannelList later.
     */
    public void selectChannelById(String channelId) {
        // Always start by an empty content selection
        selectedChannelId = channelId;
        selectContent((Content) null);
        applyPendingSelection();
    }

    public void setChannelList(List<Content> contents) {
        channelContents = contents;
        applyPendingSelection();
    }

    /**
     * Runs only when nothing is selected and the channel list is set. If no id was requested, it
     * falls back on the last focused channel id. An id that matches no channel leaves the
     * selection empty.
     */
    public void applyPendingSelection() {
        if (selectedContent.getValue() != null || channelContents == null) {
            return;
        }
        String channelId = selectedChannelId;
        // Fallback on last selected channel
        if (TextUtils.isEmpty(channelId)) {
            channelId = playerSettings.getLastChannelId();
        }
        if (!TextUtils.isEmpty(channelId)) {
            Content target = null;
            // Find channel content which match the expected id
            for (Content content : channelContents) {
                // Every list entry is cast to Channel, so the list must hold only channels.
                if (TextUtils.equals(((Channel)content).getId(), channelId)) {
                    target = content;
                    break;
                }
            }
            if (target != null) {
                selectContent(target);
            }
        }
    }

    /**
     * With no focused channel, findChannel gets a null id and returns the first channel of the
     * list.
     */
    void selectPreviousChannel() {
        Channel current = null;
        Content focused = getFocusedContent().getValue();
        if (focused != null) {
            current = (Channel) focused;
        }
        String channelId = current != null ? current.getId() : null;
        Content requested = findChannel(channelId, false);
        if (requested != null) {
            selectContent(requested);
        }
    }

    /**
     * Select the channel before {@code channelId}, or the one before the focused channel when none
     * can be found
     *
     * @param channelId Id of the channel whose previous channel must be selected
     */
    public void selectChannelOrPrevious(String channelId) {
        // Find the channel before the requested one
        Content requested = findChannel(channelId, false);
        if (requested != null) {
            selectContent(requested);
        } else {
            // Move to previous channel
            selectPreviousChannel();
        }
    }

    /**
     * With no focused channel, findChannel gets a null id and returns the first channel of the
     * list.
     */
    void selectNextChannel() {
        Channel current = null;
        Content focused = getFocusedContent().getValue();
        if (focused != null) {
            current = (Channel) focused;
        }
        String channelId = current != null ? current.getId() : null;
        Content requested = findChannel(channelId, true);
        if (requested != null) {
            selectContent(requested);
        }
    }

    /**
     * Select the channel after {@code channelId}, or the one after the focused channel when none
     * can be found
     *
     * @param channelId Id of the channel whose next channel must be selected
     */
    public void selectChannelOrNext(String channelId) {
        // Find the channel after the requested one
        Content requested = findChannel(channelId, true);
        if (requested != null) {
            selectContent(requested);
        } else {
            // Move to next channel
            selectNextChannel();
        }
    }

    /**
     * Returns the neighbour of channelId in list order, clamped at the ends. For ids [A,B,C],
     * asking for the next of C gives C, and asking for the previous of A gives A. An unknown or
     * null id gives the first channel. An empty or null list gives null.
     */
    private Content findChannel(@Nullable String channelId, boolean selectNext) {
        if (channelContents == null || channelContents.isEmpty()) {
            // No valid list of channel, nothing to select
            return null;
        }

        if (channelId == null) {
            // No channel id provided, select first element
            return channelContents.get(0);
        }

        Content previous = null, current = null, next = null;
        for (Content content : channelContents) {
            // If the id appears twice in the list, the later match overwrites current, and next
            // becomes the item after that later match.
            if (TextUtils.equals(((Channel) content).getId(), channelId)) {
                if (previous == null) {
                    // Requested channel is the first of the list
                    // It is also its own previous channel
                    current = content;
                    previous = content;
                    continue;
                }
                current = content;
                continue;
            }

            if (current == null) {
                // Still waiting for requested channel id
                previous = content;
                continue;
            }

            next = content;
            break;
        }

        if (current == null) {
            // Fallback on first channel of the list, will return null on empty list
            return findChannel(null, selectNext);
        }

        if (selectNext) {
            if (next != null) {
                // Nominal case, return next channel
                return next;
            } else if (current != null) {
                // Current channel is the last one of the list
                // Return this channel
                return current;
            }

            // Should never get here
            return null;
        }

        if (previous != null) {
            // Nominal case, return previous channel
            return previous;
        } else if (current != null) {
            // Current channel is the first one of the list
            // Return this channel
            return current;
        }

        // Should never get here
        return null;
    }
}
