/*
 * Runs the leanback search screen. Queries reaching search, whether typed, submitted, set by the
 * activity or taken from a person's name, are cut to their first word without accents and sent to
 * the ContentProvider2 search. The provider's results LiveData, observed from onViewCreated to
 * onDestroyView, rebuilds the rows adapter through showResults. Each result asset with contents
 * becomes a row of ContentItem or MediaItem cards, and clicks open items through ContentLauncher.
 * Kids profiles and empty results get a single message row instead.
 */
package com.welvelia.androidtv.sfrplay.app.search;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.SearchSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.SearchEditText;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.text.TextUtils;
import android.view.View;

import app.ui.util.AvailabilityUtils;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Person;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.item.TypedItem;
import com.welvelia.androidtv.common.presenters.DimmableRowPresenter;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.common.util.SupportSpinnerDialogHelper;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.app.viewmodel.ReportViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import com.welvelia.androidtv.sfrplay.content.EpgDateFormatter;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

public class PlaySearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider, OnItemViewClickedListener {

    /**
     * Request code for the recognizer activity, matched in onActivityResult.
     */
    private static final int REQUEST_SPEECH = 16;
    private static final boolean IS_ENABLED = true;
    /**
     * Indexed by character code minus 192 in removeAccents.
     */
    private static final String ACCENT_TABLE = "AAAAAAACEEEEIIIIDNOOOOO×ØUUUUYIßaaaaaaaceeeeiiiiðnooooo÷øuuuuyþyAaAaAaCcCcCcCcDdDdEeEeEeEeEeGgGgGgGgHhHhIiIiIiIiIiJjJjKkkLlLlLlLlLlNnNnNnnNnOoOoOoOoRrRrRrSsSsSsSsTtTtTtUuUuUuUuUuUuWwYyYZzZzZzF";

    private static final Logger LOGGER = LoggerFactory.getLogger(PlaySearchFragment.class);

    private LiveData<List<Asset>> results;
    private ContentProvider2 searchProvider;
    private ArrayObjectAdapter rowsAdapter;
    private Handler handler = new Handler();
    /**
     * Set by showResults: false after an empty or null list, true otherwise, even when every asset
     * lacked contents and no row was added.
     */
    private boolean hasResults = false;

    private Observer<List<Asset>> resultsObserver = new Observer<List<Asset>>() {
        @Override
        public void onChanged(@Nullable List<Asset> assets) {
            showResults(assets);
        }
    };

    /**
     * Asks the package manager whether this app's package holds the permission; needs the fragment
     * attached, since getActivity() supplies the context.
     */
    private boolean hasPermission(final String permission) {
        final Context context = getActivity();
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                permission, context.getPackageName());
    }

    private void search(String search) {
        // Cleared before anything else, so even a query that ends up not being sent empties the
        // current results.
        rowsAdapter.clear();

        if (KidsModeHelper.isKidsProfile(getActivity().getApplication())) {
            NetworkErrorItem spinner = new NetworkErrorItem(getString(R.string.search_result_youth_mode));
            rowsAdapter.add(spinner);
            return;
        }
        // search on the first word, without accents
        String s = null;
        try {
            // Example: "  star wars" splits into "", "star", "wars" because of the leading spaces,
            // so parts[0] is empty and nothing is searched; "star wars" searches "star" only.
            String[] parts = search.split("\\s+");
            if (parts.length > 0) {
                s = removeAccents(parts[0]);
            }
        } catch (PatternSyntaxException e) {
        }

        // search
        if (!TextUtils.isEmpty(s)) {
            // Nothing is returned here; results arrive through the observed results LiveData and
            // reach showResults.
            searchProvider.search(s, true);
        }
    }

    /**
     * Builds a copy of the same length: a code from 192 to 383 is replaced by ACCENT_TABLE at
     * index code − 192, so 192 reads index 0 and 383 reads index 191; every other char is kept.
     */
    public static String removeAccents(String text) {
        char[] chars = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            // Latin-1 Supplement and Latin Extended-A are mapped through the table
            if (c >= 192 && c <= 383) {
                c = ACCENT_TABLE.charAt(c - 192);
            }
            chars[i] = (char) c;
        }
        return new String(chars);
    }

    // override

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    public void setQuery(String query) {
        // Writes into leanback's own search text view found by its id, so the view must exist; the
        // search is then started directly.
        SearchEditText mSearchTextEditor = (SearchEditText) getView().findViewById(R.id.lb_search_text_editor);
        mSearchTextEditor.setText(query);
        search(query);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends one search report each time the host activity is created for this fragment,
        // through a ReportViewModel scoped to the fragment.
        ReportViewModel reportViewModel = ViewModelProviders.of(this).get(ReportViewModel.class);

        ContentReport report = ContentReport.builder()
                .setProfile("search")
                .build();
        reportViewModel.sendReport(report);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SPEECH) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // setSearchQuery takes the recognizer's result intent and, with submit true,
                    // submits the recognized text as a query.
                    setSearchQuery(data, true);
                    break;
                default:
                    // If recognizer is canceled or failed, keep focus on the search orb
                    if (!isShowingResults()) {
                        getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
                    }
                    break;
            }
        }
    }

    /**
     * Needs the application to be a BaseApplication providing ContentProvider2. The rows adapter
     * renders ListRows for results and NetworkErrorItem message rows for both the kids notice and
     * the empty result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // provider
        searchProvider = ((BaseApplication) getActivity().getApplication()).getService(ContentProvider2.class);

        // adapter
        rowsAdapter = new ArrayObjectAdapter(new ClassPresenterSelector()
                .addClassPresenter(ListRow.class, new DimmableRowPresenter())
                .addClassPresenter(NetworkErrorItem.class, new MessageRowPresenter())
        );

        // Set listeners
        setSearchResultProvider(this);
        setOnItemViewClickedListener(this);

        // check records permission
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            // Set only without RECORD_AUDIO: recognition is then handed to a recognizer activity
            // started for REQUEST_SPEECH, and if none is installed the exception is swallowed and
            // nothing happens.
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    try {
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }
    }


    /**
     * Detaches the observer registered in onViewCreated so result updates stop reaching
     * showResults once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // remove observers
        results.removeObserver(resultsObserver);
    }

    @Override
    public void onPause() {
        // Drops any pending callbacks or messages on the handler before pausing.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Live search starts at three characters of the whole query, spaces included: "ab" returns
        // false and keeps the current rows, while "a b" searches for "a".
        if (query.length() >= 3) {
            search(query);
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query is searched at any length.
        search(query);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
        we register observers for search results
         */
        // results
        results = searchProvider.getSearchResults();
        // Fetched and observed on each view creation, so a recreated view gets its own
        // observation.
        results.observe(this, resultsObserver);
    }

    public boolean isShowingResults() {
        return hasResults;
    }

    // helper

    private MediaItem buildCard(Content content) {

        String secondary = null;
        String imageUrl = null;

        if (content instanceof Program) {
            Program program = (Program) content;
            // HH:mm in the default time zone, used for both ends of a live program's slot.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            if (program.isLive()) {
                secondary = getResources().getString(R.string.search_result_program_si_live)
                        + " " + sdf.format(new Date(program.getStartTime())) + " - "
                        + sdf.format(new Date(program.getEndTime()));
            } else {
                secondary = EpgDateFormatter.formatPostedTime(program.getStartTime(), program.getEndTime(), getContext());
            }
        } else if (content instanceof Vod) {
            // Time left until the end date (none without one); a negative difference reaches
            // formatAvailability unchanged.
            Long endDate = ((Vod) content).getEndDate();
            // Example: an end date two hours ahead gives 7,200,000 ms; a null end date gives 0.
            long availableUntil = endDate != null ? endDate - System.currentTimeMillis() : 0;
            secondary = AvailabilityUtils.formatAvailability(getContext(), availableUntil);
        }

        // Contents that are neither Program nor Vod keep a null secondary line.
        String main = content.getTitle();

        // LANDSCAPE_SMALL is preferred and LANDSCAPE is the fallback; with neither, the card has
        // no image URL.
        if (content.getImageUri(Image.ImageType.LANDSCAPE_SMALL) != null) {
            imageUrl = content.getImageUrl(Image.ImageType.LANDSCAPE_SMALL);
        } else if (content.getImageUri(Image.ImageType.LANDSCAPE) != null) {
            imageUrl = content.getImageUrl(Image.ImageType.LANDSCAPE);
        }

        MediaItem card = new MediaItem(
                content,
                main,
                secondary,
                imageUrl,
                TypedItem.ItemType.VIDEO_16_9);

        return card;
    }

    /**
     * Runs on every LiveData update, including the value delivered when observation starts. Each
     * row header is upper-cased with the French locale, whatever the device language, and each row
     * gets its own CardPresenterSelector with this fragment as lifecycle owner.
     */
    private void showResults(List<Asset> assets) {

        // hide spinner
        SupportSpinnerDialogHelper.hideSpinner(this);

        // reset results
        rowsAdapter.clear();

        // if no results, show none
        if (assets == null || assets.isEmpty()) {
            NetworkErrorItem spinner = new NetworkErrorItem(getString(R.string.search_result_empty));
            rowsAdapter.add(spinner);
            hasResults = false;
            return;
        }

        // build each rows
        for (Asset asset : assets) {

            // there must be contents to display a row
            if (asset.getContents() == null || asset.getContents().isEmpty()) {
                continue;
            }

            // build header
            HeaderItem header = new HeaderItem(asset.getTitle().toUpperCase(Locale.FRANCE));
            // build adapter
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));

            // add each item to row
            for (Content content : asset.getContents()) {

                // Contents of VOD catalog or category sections become ContentItems; all others are
                // formatted by buildCard.
                if (asset.getSection() == Asset.Section.VOD_CATALOG
                        || asset.getSection() == Asset.Section.VOD_CATEGORY) {
                    ContentItem card = new ContentItem(content);
                    adapter.add(card);
                } else {
                    MediaItem card = buildCard(content);
                    adapter.add(card);
                }
            }

            // build result row
            ListRow result = new ListRow(header, adapter);

            // add to results
            rowsAdapter.add(result);
        }

        hasResults = true;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

        // open item
        ContentLauncher.openItem(getActivity(), item);
    }

    public void searchPerson(Person person) {
        // The full name is shown in the editor, but search keeps only its first word, so a
        // two-word name searches its first word alone.
        SearchEditText mSearchTextEditor = (SearchEditText) getView().findViewById(R.id.lb_search_text_editor);
        mSearchTextEditor.setText(person.getName());
        search(person.getName());
    }
}
