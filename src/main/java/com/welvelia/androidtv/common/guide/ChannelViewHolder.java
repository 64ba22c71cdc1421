/*
 * Displays one guide row: the channel title or logo, a marker shown when the channel is not
 * included, and a horizontal list of programs driven by its own GuideProgramAdapter. The row
 * listener from the outer adapter is handed to that program adapter, so program events reach the
 * guide adapter. bind resets the row and starts loading the logo asynchronously, and the title is
 * hidden only once the bitmap arrives. setCurrentTime and updateProgramRows just forward time
 * changes to the program adapter.
 */
package com.welvelia.androidtv.common.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.welvelia.androidtv.common.R;

import java.util.List;

class ChannelViewHolder extends RecyclerView.ViewHolder {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ChannelViewHolder.class);


    private ImageView channelImage;
    private ImageView optionImage;
    private TextView titleView;
    private final RecyclerView programsList;
    private final GuideProgramAdapter programsAdapter;
    private Context context;

    ChannelViewHolder(View itemView, Context context, GuideProgramAdapter.OnProgramActionListener rowListener, Fragment fragment) {
        super(itemView);

        this.context = context;
        channelImage = (ImageView) itemView.findViewById(R.id.tv_guide_channel_image);
        optionImage = (ImageView) itemView.findViewById(R.id.tv_guide_channel_option);
        titleView = (TextView) itemView.findViewById(R.id.tv_guide_channel_title);
        this.programsList = (RecyclerView) itemView.findViewById(R.id.tv_guide_channel_programs);
        // Returning false never consumes a key, so keys go on to normal handling.
        this.programsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        // Horizontal list that prefetches up to 10 programs ahead while scrolling.
        LinearLayoutManager programsLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        programsLayoutManager.setItemPrefetchEnabled(true);
        programsLayoutManager.setInitialPrefetchItemCount(10);
        programsList.setLayoutManager(programsLayoutManager);
        programsAdapter = new GuideProgramAdapter(fragment, rowListener);
        programsList.setAdapter(programsAdapter);
        // With no item animator, program changes show immediately.
        programsList.setItemAnimator(null);
    }

    void bind(Channel channel, List<Program> programs, int selectedProgram, boolean isCurrentChannel) {
        titleView.setText(channel.getTitle());
        titleView.setVisibility(View.VISIBLE);
        // Holders are reused, so the previous channel's logo is cleared and the title stays
        // visible until the new bitmap loads.
        channelImage.setImageDrawable(null);
        // The option marker appears only for channels that are not included.
        optionImage.setVisibility((channel.isIncluded()) ? View.GONE : View.VISIBLE);
        // Uses the holder's single target, so Glide replaces an earlier logo request when the row
        // is rebound.
        com.bumptech.glide.Glide.with(context).asBitmap().load((channel.getImageUri(Image.ImageType.LOGO))).into(logoTarget);

        if (programs != null) {
            programsAdapter.setData(channel, programs);
            if (programs.size() > 0) {
                programsList.setVisibility(View.VISIBLE);
            } else {
                programsList.setVisibility(View.GONE);
            }

            // -1 means no program matched the time, and the list position is left as it is.
            if (selectedProgram >= 0) {
                // The current channel gets its program selected; other channels are only scrolled
                // so that the program is aligned.
                if (isCurrentChannel) {
                    programsAdapter.selectPosition(selectedProgram, selectedProgram);
                } else {
                    programsAdapter.scrollToPositionAligned(selectedProgram);
                }
            }
        } else {
            programsList.setVisibility(View.GONE);
        }
    }

    /**
     * One target per holder. When the bitmap arrives, the logo replaces the text title.
     */
    private SimpleTarget<Bitmap> logoTarget = new SimpleTarget<Bitmap>() {
        @Override
        public
        void onResourceReady(@NonNull Bitmap loadedBitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            titleView.setVisibility(View.GONE);
            channelImage.setImageBitmap(loadedBitmap);
        }
    };

    public void setCurrentTime(long currentTime) {
        this.programsAdapter.selectProgramAtTime(currentTime);
    }

    /**
     * The second argument is passed on as is; the guide adapter supplies a logo URL here.
     */
    public void updateProgramRows(long currentTime, String channelId) {
        this.programsAdapter.scrollToTimeForChannel(currentTime,channelId);
    }
}
