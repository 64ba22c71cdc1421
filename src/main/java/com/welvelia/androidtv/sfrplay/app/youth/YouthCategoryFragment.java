package com.welvelia.androidtv.sfrplay.app.youth;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.f0;
import android.support.annotation.g0;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.a1;
import android.support.v17.leanback.widget.f_2;
import android.support.v17.leanback.widget.h1;
import android.support.v17.leanback.widget.i2;
import android.support.v17.leanback.widget.l;
import android.support.v17.leanback.widget.q0;
import android.support.v17.leanback.widget.z1;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ProviderFacade;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.item.TypedItem;
import com.welvelia.androidtv.common.presenters.DimmerPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;
import com.welvelia.androidtv.sfrplay.app.viewmodel.YouthReplayViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * TV fragment that displays youth contents by genre
 */
public class YouthCategoryFragment extends RowsSupportFragment implements android.support.v17.leanback.widget.j {
    private static final h.b.c_2 LOG = h.b.d_2.a(YouthCategoryFragment.class);

    /**
     * Asset category bundle key
     */
    public static final String ARG_CATEGORY = "KP_CC";

    /**
     * Message code for the debounced row refresh posted through the handler.
     */
    private static int REFRESH_MESSAGE = 1;

    /**
     * Time delay before posting content
     */
    private static final int DELAY_MS = 400;

    private f_2 rowsAdapter;
    private YouthReplayViewModel viewModel;


    private Asset category;
    private LiveData<List<Identifiable>> categoryContents;

    private final HashMap<String, a1> rowsByTitle = new HashMap<>();
    private List<String> titles = new ArrayList<>();



    private ProviderFacade repository;
    private LiveData<List<Asset>> catalogCategories;
    private LiveData<List<Identifiable>> subCategoryContents;

    /**
     * Refreshes only while the fragment is attached and resumed; other messages fall through as
     * unhandled.
     */
    private final Handler handler = new Handler(message -> {
        if (isAdded() && isResumed() && message.what == REFRESH_MESSAGE) {
            refreshRows();
            return true;
        }

        return false;
    });

    /**
     * TAG fragment
     */
    public static final String TAG = "youth_by_category_fragment";

    /**
     * Create the argument for the fragment
     *
     * @param category {@code Asset} category that represents the fragment
     * @return the arguments for the fragment
     */
    public static Bundle createArguments(Asset category) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        return args;

    }

    /**
     * Leaves TV mode, then either fills an empty adapter in title order or merges changes into
     * existing rows.
     */
    private void refreshRows() {

        if (getParentFragment() instanceof YouthTabHost) {
            ((YouthTabHost) getParentFragment()).setTvMode(false);
        }

        // On first fill rows are appended in the order titles were first seen, skipping titles
        // that have no row yet.
        if (rowsAdapter.h() == 0) {
            if (titles != null && !titles.isEmpty()) {
                for (String title : titles) {
                    a1 row = rowsByTitle.get(title);
                    if (row != null) {
                        rowsAdapter.b(row);
                    }
                }
            }
            // Nothing could be shown, so a network error row takes the place of the content.
            if (rowsAdapter != null && rowsAdapter.h() == 0) {
                rowsAdapter.b(NetworkErrorItem.create(requireActivity()));
            }
        } else {
            syncRows();
        }

        // Notifies the tab host that this fragment's content is ready, when a host is available.
        if (a() != null && a().b() != null) {
            a().b().b(a());
        }

    }

    /**
     * Debounce: each new row result restarts the 400 ms delay, so a burst of loads gives one
     * refresh.
     */
    private void scheduleRowsUpdate() {

        handler.removeMessages(REFRESH_MESSAGE);
        handler.sendEmptyMessageDelayed(REFRESH_MESSAGE, DELAY_MS);
    }

    /**
     * Rows that differ from the stored one are replaced in place; titles not yet in the adapter
     * are appended at the end.
     */
    private void syncRows() {
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            int index = findRowIndex(title);
            if (index != -1) {
                if (!sameRows((a1) rowsAdapter.a(index), rowsByTitle.get(title))) {
                    rowsAdapter.b(index, rowsByTitle.get(title));
                }

            } else {
                rowsAdapter.b(rowsByTitle.get(title));
            }
        }
    }

    @Override
    public android.support.v17.leanback.app.j.t a() {
        // Inside a YouthTabHost the parent's tab fragment is used instead of the default one.
        if (getParentFragment() instanceof YouthTabHost) {
            return ((YouthTabHost) getParentFragment()).getTabFragment();
        }
        return super.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(YouthReplayViewModel.class);
        rowsAdapter = new f_2(
            new l()
                .a(a1.class, new DimmerPresenterSelector())
                .a(NetworkErrorItem.class, new MessageRowPresenter()));
        a(rowsAdapter);
        if (getArguments() != null) {
            category = (Asset) getArguments().getSerializable(ARG_CATEGORY);
        }
        a(this);

        // If after 600 ms no rows have arrived and the fragment is resumed, the parent switches to
        // TV mode.
        handler.postDelayed(
            () -> {
                if (isAdded() && isResumed() && rowsAdapter.h() == 0) {
                    if (getParentFragment() instanceof YouthTabHost) {
                        ((YouthTabHost) getParentFragment()).setTvMode(true);
                    }
                }
            },
            600
        );

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending refresh so refreshRows does not run against a destroyed view.
        handler.removeMessages(REFRESH_MESSAGE);
        if(categoryContents != null) {
            categoryContents.removeObservers(YouthCategoryFragment.this);
        }
        if (catalogCategories != null) {
            catalogCategories.removeObservers(YouthCategoryFragment.this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (getParentFragment() instanceof YouthTabHost) {
            ((YouthTabHost) getParentFragment()).setTvMode(false);
        }
    }

    @Override
    public void onViewCreated(@f0 View view, @g0 Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        repository = ((GridFragmentHost) requireActivity().getApplication()).getService(ProviderFacade.class);
        if (category != null) {
            // VOD catalog sections load via the category tree; any other section loads replay rows
            // from the view model.
            if (category.getSection() == Asset.Section.VOD_CATALOG) {
                catalogCategories = repository.getCategories();
                catalogCategories.observe(this, catalogObserver);
            } else {
                categoryContents = viewModel.getReplayRows(category);
                categoryContents.observe(this, categoryObserver);
            }
        }
    }


    @Override
    public void b(z1.a_2 itemViewHolder, Object item,
                    i2.b_2 rowViewHolder, Object row) {

        ContentLauncher.openItem(getActivity(), item);
    }

    /**
     * Stores a row only when its title is new or its items differ; an identical row is left as is,
     * so no refresh churn.
     */
    private void putRow(String title, a1 row) {
        if (rowsByTitle.get(title) != null && !sameRows(rowsByTitle.get(title), row)) {

            // Map.replace needs API 24; older devices get remove then put, with the same result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rowsByTitle.replace(title, row);
            } else {
                rowsByTitle.remove(title);
                rowsByTitle.put(title, row);
            }
        } else if (rowsByTitle.get(title) == null) {
            if (row != null) {
                rowsByTitle.put(title, row);
            } else if (rowsAdapter.h() == 0) {
            }
        }
    }

    /**
     * Returns the adapter position of the row whose header text equals title, or -1 when absent.
     */
    private int findRowIndex(String title) {
        for (int i = 0; i < rowsAdapter.h(); i++) {
            if (rowsAdapter.a(i) != null
                && rowsAdapter.a(i) instanceof a1
                && ((a1) rowsAdapter.a(i)).b().d().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Two nulls count as equal, one null as different. Rows with no adapter count as equal.
     * Otherwise compares sizes, then MediaItem data position by position; non-MediaItem entries
     * are not compared.
     */
    private boolean sameRows(a1 first, a1 second) {
        if ((first == null || second == null)) {
            return first == null && second == null;
        } else if (first.e() == null || second.e() == null) {
            return true;
        } else {
            h1 firstAdapter = first.e();
            h1 secondAdapter = second.e();

            if (firstAdapter.h() != secondAdapter.h()) {
                return false;
            } else {
                for (int i = 0; i < firstAdapter.h(); i++) {
                    if (firstAdapter.a(i) instanceof MediaItem
                        && secondAdapter.a(i) instanceof MediaItem) {
                        MediaItem firstItem = (MediaItem) firstAdapter.a(i);
                        MediaItem secondItem = (MediaItem) secondAdapter.a(i);

                        if (!firstItem.getData().equals(secondItem.getData())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    private Observer<List<Identifiable>> categoryObserver = list -> {
        // Each asset title is uppercased in French locale and recorded once, fixing row order by
        // first appearance.
        if (list != null && list.size() > 0) {

            for (Identifiable item: list) {
                if (item instanceof Asset) {
                    Asset asset = (Asset)item;
                    String title = "";
                    if (asset.getTitle() != null) {
                        title = asset.getTitle().toUpperCase(Locale.FRANCE);
                    }
                    if (!titles.contains(title)) {
                        titles.add(title);
                    }
                    observeReplayRows(asset);
                }
            }
        }
    };

    /**
     * A single category is unwrapped: its children are loaded and used as the row categories.
     * Several categories are used directly.
     */
    private Observer<List<Asset>> catalogObserver = list -> {
        if (list != null && !list.isEmpty()) {
            // Stops the previous child observation so an older result cannot add rows after a
            // newer list.
            if (subCategoryContents != null) {
                subCategoryContents.removeObservers(YouthCategoryFragment.this);
                subCategoryContents = null;
            }

            if (list.size() == 1) {
                subCategoryContents = repository.getCategoryContents(list.get(0));
                subCategoryContents.observe(YouthCategoryFragment.this, identifiables -> {
                    List<Asset> result = new ArrayList<>();

                    if (identifiables != null) {
                        for (Identifiable item: identifiables) {
                            if (item instanceof Asset) {
                                result.add((Asset) item);
                            }
                        }
                    }

                    addCategoryRows(result);
                });
            } else {
                addCategoryRows(list);
            }
        }
    };

    private void addCategoryRows(List<Asset> category) {
        if (category != null && !category.isEmpty()) {

            for (Asset asset: category) {
                String title = "";
                if (asset.getTitle() != null) {
                    title = asset.getTitle().toUpperCase(Locale.FRANCE);
                }
                if (!titles.contains(title)) {
                    titles.add(title);
                }
                observeCategory(asset);
            }
        }
    }

    private void observeCategory(@f0 final Asset category) {

        // Recursive: Content items fill this category's row, while nested Asset items register
        // their own title and are observed separately.
        repository.getCategoryContents(category).observe(YouthCategoryFragment.this, (List<Identifiable> identifiables) -> {

            if (identifiables != null && !identifiables.isEmpty()) {
                f_2 rowAdapter = new f_2(new CardPresenterSelector(getActivity(), this));
                boolean hasItems = false;
                for (Identifiable item : identifiables) {
                    if (item instanceof Content) {
                        Content content = (Content) item;
                        MediaItem mediaItem = new MediaItem(item, content.getTitle(), null, content.getImageUri(Image.ImageType.LANDSCAPE) == null ? null : content.getImageUrl(Image.ImageType.LANDSCAPE), TypedItem.ItemType.VIDEO_16_9, true);
                        rowAdapter.b(mediaItem);
                        hasItems = true;
                    } else if (item instanceof Asset) {
                        Asset asset = (Asset) item;

                        String title = "";
                        if (asset.getTitle() != null) {
                            title = asset.getTitle().toUpperCase(Locale.FRANCE);
                        }
                        if (!titles.contains(title)) {
                            titles.add(title);
                        }
                        observeCategory(asset);
                    }
                }
                // A category holding only sub-categories gets no row of its own.
                if (hasItems) {
                    String title;
                    if (category.getTitle() != null) {
                        title = category.getTitle().toUpperCase(Locale.FRANCE);
                    } else {
                        title = "";
                    }
                    q0 header = new q0(title);
                    a1 categoryRow = new a1(header, rowAdapter);
                    putRow(title, categoryRow);
                    scheduleRowsUpdate();
                }
            }
        });
    }

    private void observeReplayRows(@f0 final Asset category) {
        // Every non-empty result rebuilds the whole row; putRow decides whether it actually
        // changed.
        viewModel.getReplayRows(category).observe(YouthCategoryFragment.this, list -> {
            if (list != null && !list.isEmpty()) {
                f_2 listRowAdapter = new f_2(new CardPresenterSelector(getActivity(), this));

                for (int i = 0; i < list.size(); i++) {
                    Identifiable item = list.get(i);
                    if (item instanceof Content) {
                        Content content = (Content) item;

                        MediaItem mediaItem = new MediaItem(item, content.getTitle(), null,
                                content.getImageUri(Image.ImageType.LANDSCAPE) == null ? null : content.getImageUrl(Image.ImageType.LANDSCAPE),
                                TypedItem.ItemType.VIDEO_16_9, true);
                        listRowAdapter.b(mediaItem);
                    }
                }
                String title;
                if (category.getTitle() != null) {
                    title = category.getTitle().toUpperCase(Locale.FRANCE);
                } else {
                    title = "";
                }
                q0 header = new q0(title);
                a1 categoryRow = new a1(header, listRowAdapter);
                putRow(title, categoryRow);
                scheduleRowsUpdate();
            }
        });
    }
}
