package com.welvelia.androidtv.liveplayer.ui;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;
import com.welvelia.androidtv.common.item.TypedItem;

public class LiveItem extends TypedItem {
    private Channel channel;
    private Program program;


    public LiveItem(final Channel channel) {
        // The channel must be non-null because its title is read before the field is assigned; the
        // empty second argument is passed to TypedItem as is.
        super(channel.getTitle(), "");
        this.channel = channel;

        type = ItemType.VIDEO_16_9;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * The program slot of the channel shown by the card: it carries the channel's id, title and
     * images until the live program is observed.
     */
    public Program getProgram() {
        if (program == null) {
            program = Program.newBuilder()
                    .setId(channel.getId())
                    .setTitle(channel.getTitle())
                    .setImages(channel.getImages())
                    .build();
        }
        return program;
    }

    @Override
    public String toString() {
        // Returns an empty string, so no item text shows up wherever toString is used for display
        // or logging.
        return "";
    }

}
