/*
 * Detail screen for one content item; start packs the item and an offline flag into the intent
 * extras.
 */
package com.welvelia.android.sfrplay;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import com.dalrera.android.tv.v2.model.content.ContentItem;

/**
 * Content detail screen of the phone version.
 */
public class PlayContentDetailActivity extends AppCompatActivity {

    public static final String EXTRA_CONTENT_ITEM = "content_item";
    public static final String EXTRA_OFFLINE = "offline";

    public static void start(Context context, ContentItem item, boolean offline) {
        Intent intent = new Intent(context, PlayContentDetailActivity.class);
        // putExtra needs ContentItem to be Parcelable or Serializable for this overload to exist.
        intent.putExtra(EXTRA_CONTENT_ITEM, item);
        intent.putExtra(EXTRA_OFFLINE, offline);
        // NEW_TASK lets start be called from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
