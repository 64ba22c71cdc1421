/*
 * Contract for looking up a label and a channel, which may be null, by id.
 */
package app.tv.mapper;

import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.content.Channel;

public interface MetadataSource {

    public String getLabel(String id);

    public @Nullable Channel getContent(String id);

}
