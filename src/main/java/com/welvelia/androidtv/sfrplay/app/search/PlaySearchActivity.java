/*
 * Hosts the PlaySearchFragment from its layout, gives it a badge and title, and starts a person or
 * tag search. The search comes from the launch extras, from saved state on recreation, or from a
 * later intent. The search key is routed to voice recognition in the fragment.
 */
package com.welvelia.androidtv.sfrplay.app.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.content.Person;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.BaseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Serializable;

public class PlaySearchActivity extends BaseActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlaySearchActivity.class);

    public static final String KEY_PEOPLE_SEARCH = "key_people_search";
    public static final String KEY_TAG_SEARCH = "key_tag_search";

    private PlaySearchFragment searchFragment;

    /**
     * The bundle made by makeSceneTransitionAnimation carries the person into the intent extras
     * along with its transition entries; startActivity itself gets no options bundle.
     */
    public static void start(Activity activity, Person personSearch) {

        Intent intent = new Intent(activity, PlaySearchActivity.class);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();

        bundle.putSerializable(KEY_PEOPLE_SEARCH, personSearch);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    /**
     * Starts a search on a tag (the query of a promo item).
     */
    public static void start(Activity activity, String tagSearch) {
        Intent intent = new Intent(activity, PlaySearchActivity.class);
        intent.putExtra(KEY_TAG_SEARCH, tagSearch);
        activity.startActivity(intent);
    }

    // Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate layout
        setContentView(R.layout.play_search_activity);

        // get search fragment
        searchFragment = (PlaySearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);

        // searchFragment is the layout's search_fragment cast to PlaySearchFragment, and the badge
        // and title are set on it.
        searchFragment.setBadgeDrawable(ContextCompat.getDrawable(this, R.drawable.sfr_play_notifs));
        searchFragment.setTitle(getResources().getString(R.string.app_name));

        // Extract intent
        Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
        // On recreation the saved state replaces the intent extras as the source of both keys.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }
        // look for a tag or people search
        if (bundle != null) {
            Serializable person = bundle.getSerializable(KEY_PEOPLE_SEARCH);
            // A person takes precedence over a tag; an empty or missing tag starts nothing.
            if (person != null) {
                searchFragment.searchPerson((Person) person);
            } else {
                String tag = bundle.getString(KEY_TAG_SEARCH);
                if (!TextUtils.isEmpty(tag)) {
                    searchFragment.setQuery(tag);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // opened for tag or people search
        if (intent != null) {
            // Same precedence as onCreate, but a present tag extra reaches setQuery even when
            // empty.
            if (intent.hasExtra(KEY_PEOPLE_SEARCH)) {
                Person person = (Person) intent.getSerializableExtra(KEY_PEOPLE_SEARCH);
                searchFragment.searchPerson(person);
            } else if (intent.hasExtra(KEY_TAG_SEARCH)) {
                searchFragment.setQuery(intent.getStringExtra(KEY_TAG_SEARCH));
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true consumes the search key after starting recognition in the fragment.
        searchFragment.startRecognition();
        return true;
    }
}
