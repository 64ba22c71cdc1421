/*
 * Options panel with three selectable lists for the media player: video quality, audio language
 * and subtitle language. Track data comes in two ways: setAudioTracks and setSelectedTracks
 * followed by updateVisibility, which keeps quality and the QS button hidden, or refresh, which
 * reads everything from the player interface. Each list is backed by an OptionAdapter that marks
 * the current choice and reports clicks to a selection listener. The listener sends the choice to
 * the PlaybackSession service when it reports a live session, and otherwise to the player
 * interface, then notifies optionsClickListener. Every selection listener calls
 * optionsClickListener, so it must be set before any row can be clicked.
 */
package com.dalrera.android.tv.exoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.dalrera.android.tv.v2.core.LanguageUtils;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;
import app.player2.session.PlaybackSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaOptionsPanelView extends LinearLayout {

    private static final Logger LOG = LoggerFactory.getLogger(MediaOptionsPanelView.class);

    /**
     * Null until setPlayerInterface is called; hasOptions and refresh check for that, but
     * populateQualityOptions, the non-live listener paths and Auto quality rows use it directly.
     */
    private com.dalrera.android.tv.v2.player.MediaPlayer playerInterface;

    /**
     * Track codes. In a live session a chosen language is sent to the session as its code's index
     * in these arrays.
     */
    private String[] audioTracks;
    private String[] subtitleTracks;

    /**
     * Codes of the current choices, turned into Language objects by LanguageUtils when the lists
     * are populated.
     */
    private String selectedAudio;
    private String selectedSubtitle;

    OptionsClickListener optionsClickListener;
    QsClickListener qsClickListener;

    /**
     * The application object must implement ServiceProvider or this cast throws
     * ClassCastException. In a live session the session gets the chosen code's position in
     * audioTracks, or -1 when the code is not there. Otherwise the code goes to the player's
     * tracks object, and the choice is dropped if there is none.
     */
    private final SelectionListener<LanguageUtils.Language> audioSelectionListener = new SelectionListener<LanguageUtils.Language>() {
        @Override
        public void onSelected(LanguageUtils.Language option) {
            PlaybackSession session = ((ServiceProvider) getContext().getApplicationContext()).getService(PlaybackSession.class);
            if (session != null && session.isLive()) {
                session.setTrack(Arrays.asList(audioTracks).indexOf(option.getCode()));
            } else {
                if (playerInterface.getTracks() != null) {
                    playerInterface.getTracks().setAudioTrack(option.getCode());
                }
            }
            optionsClickListener.onOptionsClicked();
        }
    };

    /**
     * A null option means the selected subtitle was tapped again and cleared. That reaches a live
     * session as index -1 and the player as a null track.
     */
    private final SelectionListener<LanguageUtils.Language> subtitleSelectionListener = new SelectionListener<LanguageUtils.Language>() {
        @Override
        public void onSelected(LanguageUtils.Language option) {
            PlaybackSession session = ((ServiceProvider) getContext().getApplicationContext()).getService(PlaybackSession.class);
            if (session != null && session.isLive()) {
                if (option != null) {
                    session.setSubtitleTrack(Arrays.asList(subtitleTracks).indexOf(option.getCode()));
                }
                else {
                    session.setSubtitleTrack(-1);
                }
            } else {
                if (playerInterface.getTracks() != null) {
                    if (option != null) {
                        playerInterface.getTracks().setSubtitleTrack(option.getCode());
                    }
                    else {
                        playerInterface.getTracks().setSubtitleTrack(null);
                    }
                }
            }
            optionsClickListener.onOptionsClicked();
        }
    };

    /**
     * Quality changes are applied only outside live sessions, but optionsClickListener is notified
     * in both cases.
     */
    private final SelectionListener<VIDEO_PIXEL_QUALITY> qualitySelectionListener = new SelectionListener<VIDEO_PIXEL_QUALITY>() {
        @Override
        public void onSelected(VIDEO_PIXEL_QUALITY option) {
            PlaybackSession session = ((ServiceProvider) getContext().getApplicationContext()).getService(PlaybackSession.class);
            if (session == null || !session.isLive()) {
                playerInterface.setQuality(option);
            }
            optionsClickListener.onOptionsClicked();
        }
    };


    private View qualityLayout;

    private ListView qualityList;

    private OptionAdapter<VIDEO_PIXEL_QUALITY> qualityAdapter;

    private View audioLayout;

    private ListView audioList;

    private OptionAdapter<LanguageUtils.Language> audioAdapter;

    private View subtitlesLayout;

    private ListView subtitlesList;

    private OptionAdapter<LanguageUtils.Language> subtitlesAdapter;

    private View qsButton;

    public MediaOptionsPanelView(Context context) {
        this(context, null);
    }

    public MediaOptionsPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaOptionsPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.player_ui_options_view, this);

        qualityLayout = findViewById(R.id.media_player_control_options_quality_layout);
        qualityList = (ListView) findViewById(R.id.media_player_control_options_quality_list);
        qualityAdapter = new OptionAdapter<>(getContext(), false, qualitySelectionListener);
        qualityList.setAdapter(qualityAdapter);

        audioLayout = findViewById(R.id.media_player_control_options_audio_layout);
        audioList = (ListView) findViewById(R.id.media_player_control_options_audio_list);
        audioAdapter = new OptionAdapter<>(getContext(), false, audioSelectionListener);
        audioList.setAdapter(audioAdapter);

        subtitlesLayout = findViewById(R.id.media_player_control_options_subtitles_layout);
        subtitlesList = (ListView) findViewById(R.id.media_player_control_options_subtitles_list);
        // Only the subtitle adapter allows deselecting, so tapping the selected subtitle clears
        // it, while tapping the selected quality or audio row does nothing.
        subtitlesAdapter = new OptionAdapter<>(getContext(), true, subtitleSelectionListener);
        subtitlesList.setAdapter(subtitlesAdapter);

        qsButton = findViewById(R.id.media_player_control_options_exoplayer_qs_button);
        // The click is forwarded only if a QS listener has been set.
        qsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qsClickListener != null) {
                    qsClickListener.onQsClicked();
                }
            }
        });
    }

    public void setOnOptionsClickedListener(OptionsClickListener listener) {
        this.optionsClickListener = listener;
    }

    public void setOnQSClickedListener(QsClickListener listener) {
        this.qsClickListener = listener;
    }

    public void setPlayerInterface(com.dalrera.android.tv.v2.player.MediaPlayer playerInterface) {
        this.playerInterface = playerInterface;
    }

    /**
     * Only stores the arrays; the lists change once updateVisibility or refresh runs.
     */
    public void setAudioTracks(String[] audioTracks, String[] subtitlesTracks) {
        this.audioTracks = audioTracks;
        this.subtitleTracks = subtitlesTracks;
    }

    public void setSelectedTracks(String selectedAudio, String selectedSubtitle) {
        this.selectedAudio = selectedAudio;
        this.selectedSubtitle = selectedSubtitle;
    }

    /**
     * Quality counts only with more than two entries, audio with more than one track, subtitles
     * with at least one. For example, 3 qualities, 1 audio track and 0 subtitles gives true,
     * thanks to quality alone.
     */
    public boolean hasOptions() {
        final boolean qualityOption = (playerInterface != null && playerInterface.getQualities().size() > 2);
        final boolean audioOption = (playerInterface != null && playerInterface.getTracks() != null && (playerInterface.getTracks().getAudioTracks() != null && playerInterface.getTracks().getAudioTracks().length > 1));
        final boolean subtitleOption = (playerInterface != null && playerInterface.getTracks() != null && (playerInterface.getTracks().getSubtitleTracks() != null && playerInterface.getTracks().getSubtitleTracks().length > 0));
        return qualityOption || audioOption || subtitleOption;
    }

    /**
     * Works from the stored arrays rather than the player, and always hides the quality section
     * and the QS button.
     */
    public void updateVisibility() {
        final boolean audioOption = (audioTracks != null && audioTracks.length > 1);
        final boolean subtitleOption = (subtitleTracks != null && subtitleTracks.length > 0);

        qualityLayout.setVisibility(View.GONE);
        if (audioOption) {
            populateAudioOptions();
        }
        audioLayout.setVisibility(audioOption ? View.VISIBLE : View.GONE);
        if (subtitleOption) {
            populateSubtitleOptions();
        }
        subtitlesLayout.setVisibility(subtitleOption ? View.VISIBLE : View.GONE);

        qsButton.setVisibility(View.GONE);
    }

    /**
     * Overwrites the arrays from setAudioTracks with the player's tracks. The selected codes are
     * re-read only for sections that will be shown. If the player or its tracks are null, the old
     * arrays stay in the fields, but audio and subtitles are hidden. The QS button is not touched
     * here.
     */
    public void refresh() {
        boolean qualityOption = (playerInterface != null && playerInterface.getQualities().size() > 2);
        boolean audioOption = false;
        boolean subtitleOption = false;

        if (playerInterface != null && playerInterface.getTracks() != null) {
            audioTracks = playerInterface.getTracks().getAudioTracks();
            audioOption =  (audioTracks != null && audioTracks.length > 1);
            if (audioOption) {
                selectedAudio = playerInterface.getTracks().getAudioTrack();
            }

            subtitleTracks = playerInterface.getTracks().getSubtitleTracks();
            subtitleOption = (subtitleTracks != null && subtitleTracks.length > 0);
            if (subtitleOption) {
                selectedSubtitle = playerInterface.getTracks().getSubtitleTrack();
            }
        }

        if (qualityOption) {
            populateQualityOptions();
        }
        qualityLayout.setVisibility(qualityOption ? View.VISIBLE : View.GONE);

        if (audioOption) {
            populateAudioOptions();
        }
        audioLayout.setVisibility(audioOption ? View.VISIBLE : View.GONE);

        if (subtitleOption) {
            populateSubtitleOptions();
        }
        subtitlesLayout.setVisibility(subtitleOption ? View.VISIBLE : View.GONE);

    }


    /**
     * Qualities whose label contains "+" are left out of the list. If the player's current quality
     * is one of them, no row matches it, so no row is highlighted.
     */
    private void populateQualityOptions() {
        final List<VIDEO_PIXEL_QUALITY> qualityOptions = new ArrayList<>();

        for (VIDEO_PIXEL_QUALITY quality : playerInterface.getQualities()) {
            if (!quality.getLabel().contains("+")) {
                qualityOptions.add(quality);
            }
        }

        VIDEO_PIXEL_QUALITY selectedQuality = playerInterface.getQuality();

        qualityAdapter.setOptions(qualityOptions, selectedQuality);
    }

    /**
     * The array is checked again because populateAudioOptions only reads the field, whoever called
     * it.
     */
    private void populateAudioOptions() {
        if (audioTracks != null) {
            final List<LanguageUtils.Language> audioOptions = LanguageUtils.getLanguages(getContext(), audioTracks);
            final LanguageUtils.Language actualOption = LanguageUtils.getLanguage(getContext(), selectedAudio);
            audioAdapter.setOptions(audioOptions, actualOption);
        }
    }

    private void populateSubtitleOptions() {
        if (subtitleTracks != null) {
            final List<LanguageUtils.Language> subtitleOptions = LanguageUtils.getLanguages(getContext(), subtitleTracks);
            final LanguageUtils.Language actualOption = LanguageUtils.getLanguage(getContext(), selectedSubtitle);
            subtitlesAdapter.setOptions(subtitleOptions, actualOption);
        }
    }

    public interface OptionsClickListener {
        void onOptionsClicked();
    }


    /**
     * Returns the first index whose element equals value, or -1 for a null array or no match. A
     * null element throws, because equals is called on the element.
     */
    private static <T> int indexOf(T[] array, T value) {
        if (array == null) return -1;
        for (int i=0; i<array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private interface SelectionListener<OptionObject> {
        void onSelected(OptionObject option);
    }

    /**
     * Inner, non-static class so that rows can read playerInterface when showing Auto quality. The
     * adapter keeps its own selection instead of using the ListView's choice state.
     */
    private class OptionAdapter<OptionObject> extends ArrayAdapter<OptionObject> {

        private final boolean allowDeselect;

        /**
         * Raw type, so onSelected is called with the item as a plain object, or with null after a
         * deselect.
         */
        private SelectionListener listener;

        private OptionObject selected;

        public OptionAdapter(Context context,
                             boolean allowDeselect,
                             SelectionListener<OptionObject> SelectionListener) {
            super(context, R.layout.player_ui_options_btn);
            this.listener = SelectionListener;
            this.allowDeselect = allowDeselect;
        }

        /**
         * Replaces every item. The given selection does not have to be one of the new items, and
         * then no row shows as selected.
         */
        public void setOptions(List<OptionObject> options,
                               OptionObject selected) {
            clear();
            addAll(options);

            this.selected = selected;
            notifyDataSetChanged();
        }

        /**
         * Tapping the selected item clears it only when deselecting is allowed, reporting null to
         * the listener; otherwise it is ignored. Any other item becomes the selection and is
         * reported. For example, in the subtitle list, tapping the same language twice first
         * selects it and then reports null.
         */
        public void onItemClicked(int position) {
            OptionObject option = getItem(position);
            if (option != null && option.equals(selected)) {
                if (allowDeselect) {
                    selected = null;
                    listener.onSelected(selected);
                    notifyDataSetChanged();
                }
            }
            else {
                selected = getItem(position);
                listener.onSelected(selected);
                notifyDataSetChanged();
            }

        }

        /**
         * The click handler is attached to the name TextView, not to the whole row. It is set
         * again on every bind, so a recycled view always reports its current position.
         */
        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            final OptionObject option = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = LayoutInflater.from(getContext());
                convertView = vi.inflate(R.layout.player_ui_options_btn, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.option_item_name);
                holder.nameHd = (TextView) convertView.findViewById(R.id.option_item_name_hd);
                holder.option = option;
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(position);
                }
            });

            // Row selection state comes only from equals against the adapter's own selected value.
            holder.name.setSelected(option.equals(selected));

            // A selected "Auto" quality shows the quality actually playing in brackets, with "+"
            // removed, and that quality's HD label. For example, Auto while "1080p+" plays reads
            // "Auto (1080p)". Other qualities show their own HD label; Language rows show the
            // name, and any other type uses toString with no HD text.
            if (option instanceof VIDEO_PIXEL_QUALITY) {
                VIDEO_PIXEL_QUALITY quality = (VIDEO_PIXEL_QUALITY) option;
                if (quality.getLabel().contains("Auto")) {
                    if (option.equals(selected)) {
                        if (playerInterface.getPlayingQuality() != null) {
                            holder.name.setText(quality.getLabel() + " ("+playerInterface.getPlayingQuality().getLabel().replace("+","")+")");
                            holder.nameHd.setText(playerInterface.getPlayingQuality().getLabelHd());
                        }
                        else {
                            holder.name.setText(quality.getLabel());
                            holder.nameHd.setText("");
                        }
                    }
                    else {
                        holder.name.setText(quality.getLabel());
                        holder.nameHd.setText("");
                    }
                }
                else {
                    holder.name.setText(quality.getLabel());
                    holder.nameHd.setText(quality.getLabelHd());
                }
            }
            else if (option instanceof LanguageUtils.Language) {
                LanguageUtils.Language mediaOption = (LanguageUtils.Language) option;
                holder.name.setText(mediaOption.getName());
                holder.nameHd.setText("");
            }
            else {
                holder.name.setText(option.toString());
                holder.nameHd.setText("");
            }

            return convertView;
        }

        /**
         * Caches the two text views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView name;
            TextView nameHd;
            OptionObject option;
        }
    }

    public interface QsClickListener {
        void onQsClicked();
    }

}
