/*
 * Shows a flat list of EpisodeWrapper cards and tracks which one is selected. setItems replaces
 * the list and clears the selection, and indexOfEpisode and indexOfSeason give the caller a
 * position to select. Focusing a card marks it selected and reports it, and a click also reports
 * it. Binding shows the title, the activated state of the selected card, and an image loaded
 * through Glide under the fragment's lifecycle.
 */
package app.ui.detail.episodes;

import com.welvelia.android.sfrplay.R;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.ContentCollection;
import com.dalrera.android.tv.v2.model.content.Vod;
import java.util.ArrayList;
import java.util.List;

/**
 * Episode cards of a series, all seasons one after the other.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    /**
     * An episode with its season and the image to show when the episode has none.
     */
    public static class EpisodeWrapper {
        public ContentCollection season;
        public Vod episode;
        public String image;

        /**
         * Setters return the wrapper so the three fields can be filled in one chain.
         */
        public EpisodeWrapper setSeason(ContentCollection season) {
            this.season = season;
            return this;
        }

        public EpisodeWrapper setEpisode(Vod episode) {
            this.episode = episode;
            return this;
        }

        public EpisodeWrapper setImage(String image) {
            this.image = image;
            return this;
        }
    }

    public interface OnEpisodeClickListener {
        void onEpisodeClick(int position, EpisodeWrapper episode);

        void onEpisodeFocus(int position, EpisodeWrapper episode);
    }

    static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        EpisodeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.detail_episode_card_image);
            title = itemView.findViewById(R.id.detail_episode_card_title);
        }
    }

    private final Fragment fragment;
    private final List<EpisodeWrapper> items = new ArrayList<>();
    private OnEpisodeClickListener listener;
    /**
     * -1 means no card is selected.
     */
    private int selectedPosition = -1;

    public EpisodeAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<EpisodeWrapper> episodes) {
        // The entries are copied into the adapter's own list, so later changes to the given list
        // do not show; null leaves the adapter empty.
        items.clear();
        if (episodes != null) {
            items.addAll(episodes);
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * @return the position of the episode with the id of the given content, -1 if none
     */
    public int indexOfEpisode(Content content) {
        if (content != null) {
            for (int i = 0; i < items.size(); i++) {
                final Vod episode = items.get(i).episode;
                // Matches by id with TextUtils.equals, so two null ids also count as a match; the
                // first matching position is returned.
                if (episode != null && TextUtils.equals(episode.getId(), content.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return the position of the first episode of the season, -1 if none
     */
    public int indexOfSeason(ContentCollection season) {
        for (int i = 0; i < items.size(); i++) {
            // Compares by reference, so only the same ContentCollection object that was put in a
            // wrapper matches.
            if (items.get(i).season == season) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the episode at this position as the selected one.
     */
    public void setSelectedPosition(int position) {
        final int previous = selectedPosition;
        selectedPosition = position;
        // Both the old and the new position are rebound so the activated state moves, and
        // out-of-range values such as -1 are not notified. Moving from 2 to 5 rebinds 2 and 5.
        if (previous >= 0 && previous < items.size()) {
            notifyItemChanged(previous);
        }
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_episode_card, parent, false);
        final EpisodeViewHolder holder = new EpisodeViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the holder is reused for other items;
                // NO_POSITION covers a card removed before the click arrives.
                final int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onEpisodeClick(position, items.get(position));
                }
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final int position = holder.getAdapterPosition();
                if (hasFocus && position != RecyclerView.NO_POSITION) {
                    // Focus may come during a layout pass, when the adapter may not notify changes.
                    v.post(() -> setSelectedPosition(position));
                    if (listener != null) {
                        // The listener hears of the focus right away, before the posted selection
                        // change runs.
                        listener.onEpisodeFocus(position, items.get(position));
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        final EpisodeWrapper item = items.get(position);
        // Every bind sets activated from selectedPosition, so a recycled view never keeps the
        // state of the item it showed before.
        holder.itemView.setActivated(position == selectedPosition);
        holder.title.setText(item.episode == null ? "" : item.episode.getTitle());

        String image = item.episode == null ? null : item.episode.getImageUrl(Image.ImageType.LANDSCAPE_SMALL);
        // Falls back to the wrapper's image when the episode is null or has no image.
        if (TextUtils.isEmpty(image)) {
            image = item.image;
        }
        if (TextUtils.isEmpty(image)) {
            // Clearing cancels any load still running for the item this view showed before, so
            // that image cannot land on this card after it is emptied.
            Glide.with(fragment).clear(holder.image);
            holder.image.setImageDrawable(null);
        } else {
            Glide.with(fragment).load(image).into(holder.image);
        }
    }
}
