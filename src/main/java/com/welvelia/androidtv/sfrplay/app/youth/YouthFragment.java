/*
 * Builds the youth section in code: a horizontal tab list over a message and a container for the
 * selected category's rows. onViewCreated asks the application's ContentProvider2 to refresh and
 * observes its asset list; each change refills the tabs, shows the first one if none is chosen,
 * switches the message mode and tells the browse host the data is ready. Picking a tab swaps the
 * child YouthCategoryFragment, and the same MainFragmentAdapter serves the browse fragment through
 * both interface methods.
 */
package com.welvelia.androidtv.sfrplay.app.youth;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Youth section: a row of tabs, one per kids store, above the rows of the selected store
 * ({@link YouthCategoryFragment}). While a category has no rows to show, the section is in TV
 * mode: the rows give way to a message and the tabs keep the focus.
 */
public class YouthFragment extends Fragment implements YouthTabHost, BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * Adapter through which the enclosing BrowseSupportFragment drives this section; it is created
     * with the fragment and never replaced.
     */
    private final BrowseSupportFragment.MainFragmentAdapter<YouthFragment> mainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter<>(this);

    private final YouthCategoryAdapter categoryAdapter = new YouthCategoryAdapter();
    private RecyclerView categoryList;
    private FrameLayout rowsContainer;
    private TextView tvModeMessage;
    private LiveData<List<Asset>> categories;
    /**
     * Compared by identity in showCategory; it is not reset when the view is destroyed.
     */
    private Asset selectedCategory;

    private final Observer<List<Asset>> categoriesObserver = new Observer<List<Asset>>() {
        @Override
        public void onChanged(@Nullable List<Asset> assets) {
            // A null value is treated as an empty list, which empties the tab adapter and turns on
            // the message mode.
            final List<Asset> list = assets == null ? new ArrayList<Asset>() : assets;
            categoryAdapter.setCategories(list);
            categoryAdapter.notifyDataSetChanged();
            // Only the first non-empty list selects a tab automatically; later updates keep the
            // chosen one.
            if (selectedCategory == null && !list.isEmpty()) {
                showCategory(list.get(0));
            }
            setTvMode(list.isEmpty());
            // A missing host skips the ready signal instead of failing.
            if (mainFragmentAdapter.getFragmentHost() != null) {
                mainFragmentAdapter.getFragmentHost().notifyDataReady(mainFragmentAdapter);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        categoryList = new RecyclerView(getContext());
        categoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryList.setAdapter(categoryAdapter);
        root.addView(categoryList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvModeMessage = new TextView(getContext());
        tvModeMessage.setText(R.string.youth_no_content);
        tvModeMessage.setVisibility(View.GONE);
        root.addView(tvModeMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rowsContainer = new FrameLayout(getContext());
        // A generated id is needed because the child fragment transaction refers to the container
        // by id.
        rowsContainer.setId(View.generateViewId());
        // Zero height with weight 1 lets the rows take all the height left under the tabs and the
        // message.
        root.addView(rowsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        categoryAdapter.setListener(new YouthCategoryAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(Asset category) {
                showCategory(category);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tabs are the kids stores: the catalogs that the configuration's kids store list picks.
        final ContentProvider2 provider = ((GridFragmentHost) requireActivity().getApplication()).getProvider(ContentProvider2.class);
        // The kids store list comes with the remote configuration, which may be stored after the
        // stores were first synced: the stores are synced again for this screen.
        provider.refreshDownloads();
        categories = provider.getReplayPrograms();
        // Observed with the fragment as owner, so it outlives the view; onDestroyView removes it
        // to stop updates reaching destroyed views.
        categories.observe(this, categoriesObserver);
    }

    @Override
    public void onDestroyView() {
        if (categories != null) {
            categories.removeObserver(categoriesObserver);
        }
        super.onDestroyView();
    }

    private void showCategory(Asset category) {
        // Null, the category already shown or a call before the view exists leave the rows
        // unchanged.
        if (category == null || category == selectedCategory || rowsContainer == null) {
            return;
        }
        selectedCategory = category;
        final YouthCategoryFragment fragment = new YouthCategoryFragment();
        fragment.setArguments(YouthCategoryFragment.createArguments(category));
        // Allowing state loss lets a LiveData update after the state was saved swap the rows
        // without an IllegalStateException, though such a swap may not be kept.
        getChildFragmentManager().beginTransaction()
                .replace(rowsContainer.getId(), fragment, YouthCategoryFragment.TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void setTvMode(boolean activate) {
        if (rowsContainer == null) {
            return;
        }
        // INVISIBLE keeps the rows' space in the layout, while GONE removes the message's space
        // entirely.
        rowsContainer.setVisibility(activate ? View.INVISIBLE : View.VISIBLE);
        tvModeMessage.setVisibility(activate ? View.VISIBLE : View.GONE);
        // Moving focus to the focused tab keeps it off the hidden rows.
        if (activate && categoryAdapter.getFocusedView() != null) {
            categoryAdapter.getFocusedView().requestFocus();
        }
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getTabFragment() {
        // Returns the same adapter as getMainFragmentAdapter.
        return mainFragmentAdapter;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }
}
