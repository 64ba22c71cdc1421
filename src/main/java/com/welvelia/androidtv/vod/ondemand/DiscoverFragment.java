/*
 * Builds the rows of the discover tab from the view model's asset list and shows them in a
 * leanback rows list. Each asset with contents becomes a titled ListRow, stored in the view
 * model's row cache under its upper-cased title, while rowKeys keeps the order in which titles
 * arrived. Asset updates only mark rows as changed. A debounced handler message later runs sync,
 * which fills an empty adapter from the cache or patches the shown rows in place, then tells the
 * parent host that data is ready. A second delayed message shows the parent's spinner if nothing
 * has arrived yet, and clicks are passed to the activity listener.
 */
package com.welvelia.androidtv.vod.ondemand;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.android.tv.gaia.v2.ws.cw.ContinueWatchingItem;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.item.TypedItem;
import com.welvelia.androidtv.common.presenters.CardPresenterSelector;
import com.welvelia.androidtv.common.presenters.DimmerPresenterSelector;
import com.welvelia.androidtv.common.presenters.MessageRowPresenter;
import com.welvelia.androidtv.common.presenters.NetworkErrorItem;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DiscoverFragment extends RowsSupportFragment implements BaseOnItemViewClickedListener
{
	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(DiscoverFragment.class);

	public static final String DISCOVER_FRAGMENT_TAG = "ondemand_discover_fragment";

	/**
	 * Upper-cased title of the row whose continue-watching contents become ContinueWatchingRowItem
	 * cards instead of plain media cards; addChannelRow compares against it after upper-casing
	 * with the French locale.
	 */
	private final String resumeLabel = "REPRENDRE LA LECTURE";
	/**
	 * Row titles in arrival order; sync and syncRows read rows from rowCache in this order. It
	 * belongs to this instance and starts empty, so a new instance shows nothing until the
	 * observer delivers assets again.
	 */
	private List<String> rowKeys = new ArrayList<>();
	private ArrayObjectAdapter rowsAdapter;
	/**
	 * Title-to-row map taken from the activity-scoped view model in onCreate rather than created
	 * here.
	 */
	private HashMap<String, ListRow> rowCache;
	private DiscoverListener listener;
	private OnDemandViewModel viewModel;
	private LiveData<List<Asset>> contentLiveData;

	/**
	 * Runs on every asset list emission. A null or empty list does nothing. Otherwise each asset
	 * is turned into a cached row, and one sync is scheduled if any row was new or changed, or if
	 * nothing is shown yet.
	 */
	private Observer<List<Asset>> contentObserver = new Observer<List<Asset>>()
	{
		@Override
		public void onChanged(@Nullable List<Asset> assets)
		{
			// Check if user has changed. If yes, regenerate the data
			if (viewModel.hasUserChanged())
			{
				// Resetting the keys and clearing the adapter makes the next sync take its
				// empty-adapter branch and rebuild every row from the new list.
				rowKeys = new ArrayList<>();
				if (rowsAdapter != null)
				{
					rowsAdapter.clear();
				}
			}

			boolean changed = false;

			if (assets != null && assets.size() > 0)
			{
				for (Asset asset : assets)
				{
					if (addChannelRow(asset))
					{
						changed = true;
					}
				}

				// Schedule the rows update when an update is done or when the adapter is still empty
				if (changed || rowsAdapter == null || rowsAdapter.size() == 0)
				{
					scheduleRowsUpdate();
				}
			}
		}
	};

	/**
	 * Message 1 runs sync and message 2 shows the parent's spinner. Both are dropped unless the
	 * fragment is added and resumed, and onResume schedules message 1 again when rows are known.
	 */
	private final Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message message)
		{
			if (!isAdded() || !isResumed())
			{
				return false;
			}

			switch (message.what)
			{
				case 1:
					sync();
					return true;
				// Arrives 600 ms after onViewCreated unless sync has removed it first.
				case 2:
					// Show the waiting spinner if no item has been received yet
					if (rowsAdapter.size() == 0 && getParentFragment() instanceof OnDemandHost)
					{
						((OnDemandHost) getParentFragment()).setEmptyState(true);
					}
					break;
				default:
					break;
			}

			return false;
		}
	});

	public interface DiscoverListener extends EventListener
	{
		void onItemClicked(Object item);

		void onDiscoverReady();

		/**
		 * Provide the presenter for the view containing the item
		 */
		CardPresenterSelector providePresenter(LifecycleOwner owner);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ViewModelProviders scoped to the activity return the same OnDemandViewModel to every
		// fragment of that activity that asks for it.
		viewModel = ViewModelProviders.of(requireActivity()).get(OnDemandViewModel.class);

		// Each item class gets its own presenter: ListRow goes through DimmerPresenterSelector and
		// NetworkErrorItem through MessageRowPresenter, so the error row can sit in the same list
		// as content rows.
		rowsAdapter = new ArrayObjectAdapter(new ClassPresenterSelector()
				.addClassPresenterSelector(ListRow.class, new DimmerPresenterSelector())
				.addClassPresenter(NetworkErrorItem.class, new MessageRowPresenter()));

		setAdapter(rowsAdapter);
		setOnItemViewClickedListener(this);

		rowCache = viewModel.getPrimaryRowCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Called only when onAttach found that the activity implements DiscoverListener.
		if (listener != null)
		{
			listener.onDiscoverReady();
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Without a DiscoverListener the listener stays null, and addChannelRow then returns false
		// for every asset, so no rows are built.
		if (context instanceof DiscoverListener)
		{
			this.listener = (DiscoverListener) context;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// If content takes too long to load, show the waiting spinner
		handler.sendEmptyMessageDelayed(2, 600);

		// The observer is bound to the fragment's lifecycle, and onDestroyView removes it so that
		// each new view registers it afresh.
		contentLiveData = viewModel.getContentLiveData();
		contentLiveData.observe(this, contentObserver);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		contentLiveData.removeObserver(contentObserver);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Removing both pending messages means neither a sync nor the spinner runs while paused;
		// onResume reschedules the sync when rowKeys is not empty.
		handler.removeMessages(2);
		handler.removeMessages(1);
		
		if (getParentFragment() instanceof OnDemandHost)
		{
			((OnDemandHost) getParentFragment()).setEmptyState(false);
		}
	}

	/**
	 * Runs from message 1. It cancels the pending spinner message, hides the spinner, then either
	 * rebuilds an empty adapter or patches a filled one.
	 */
	private void sync()
	{
		handler.removeMessages(2);

		if (getParentFragment() instanceof OnDemandHost)
		{
			((OnDemandHost) getParentFragment()).setEmptyState(false);
		}

		// A lone error row is dropped so the cached rows can take its place
		if (rowsAdapter.size() == 1 && rowsAdapter.get(0) instanceof NetworkErrorItem)
		{
			rowsAdapter.clear();
		}

		// If the adapter is empty, fill it with the cached rows
		if (rowsAdapter.size() == 0)
		{
			if (rowKeys != null && !rowKeys.isEmpty())
			{
				for (String rowKey : rowKeys)
				{
					ListRow row = rowCache.get(rowKey);
					if (row != null)
					{
						rowsAdapter.add(row);
					}
				}
			}

			// If after update adapter is still empty, show relevant error message (no network for example)
			if (rowsAdapter != null && rowsAdapter.size() == 0)
			{
				// With no cached row available, a single NetworkErrorItem row is shown; the
				// lone-error-row check above clears it on the next sync.
				rowsAdapter.add(NetworkErrorItem.create(requireActivity()));
			}
		}
		else
		{
			syncRows();
		}

		// Notify the host after the adapters have been updated
		if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null)
		{
			getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
		}
	}

	/**
	 * Debounce: each call drops any pending message 1 and posts a fresh one 400 ms out, so
	 * emissions at 0, 200 and 350 ms lead to a single sync at 750 ms.
	 */
	private void scheduleRowsUpdate()
	{
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 400);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!rowKeys.isEmpty())
		{
			scheduleRowsUpdate();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Walks rowKeys in order. A title with no row in the adapter is appended. A title whose shown
	 * row differs from the cached one is swapped in at the same index. Rows with identical content
	 * are left untouched.
	 */
	private void syncRows()
	{
		for (int i = 0; i < rowKeys.size(); i++)
		{
			String newRowKey = rowKeys.get(i);
			int index = indexOfRow(newRowKey);

			// If previous adapter is not containing the new row, add it
			if (index == -1)
			{
				rowsAdapter.add(rowCache.get(newRowKey));
			}
			else
			{
				// If rows are not the same, put the new row at the index of the old row
				if (!sameRowContent((ListRow) rowsAdapter.get(index), rowCache.get(newRowKey)))
				{
					rowsAdapter.replace(index, rowCache.get(newRowKey));
				}
			}
		}
	}

	/**
	 * Returns false for a null asset, an asset with no contents, or a missing listener. Otherwise
	 * it builds a row and returns the result of putRow, which is true when the cache got a new or
	 * different row for the title.
	 */
	private boolean addChannelRow(Asset channel)
	{
		if (channel == null || channel.getContents().isEmpty() || listener == null)
		{
			return false;
		}

		String rowTitle = "";

		if (channel.getTitle() != null)
		{
			// The upper-cased title is both the header text and the cache key, so two assets whose
			// titles differ only in case share one row.
			rowTitle = channel.getTitle().toUpperCase(Locale.FRANCE);
		}

		HeaderItem headerItem = new HeaderItem(rowTitle);

		// The presenter comes from the listener with this fragment as lifecycle owner. A new
		// adapter is built on every call, so each emission produces fresh row objects that are
		// compared against the cache by content.
		CardPresenterSelector presenter = listener.providePresenter(this);
		ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);
		MediaItem mediaItem;

		for (Content content : channel.getContents())
		{
			// If row title is the resume row, add "in progress" item
			if (rowTitle.equals(resumeLabel) && content.getContentItemObject() instanceof ContinueWatchingItem)
			{
				ContinueWatchingRowItem continueItem = new ContinueWatchingRowItem(content);
				listRowAdapter.add(continueItem);
			}
			else
			{
				// The landscape image URL is requested only when a landscape image URI exists;
				// otherwise the card gets a null URL.
				String url = null;
				String title = content.getTitle();

				if (content.getImageUri(Image.ImageType.LANDSCAPE) != null)
				{
					url = content.getImageUrl(Image.ImageType.LANDSCAPE);
				}

				mediaItem = new MediaItem(content, title, null, url, TypedItem.ItemType.VIDEO_16_9, true);
				listRowAdapter.add(mediaItem);
			}
		}

		// A title that is already known keeps its original position; only its cached row is
		// updated.
		if (!rowKeys.contains(rowTitle))
		{
			rowKeys.add(rowTitle);
		}

		return putRow(rowTitle, new ListRow(headerItem, listRowAdapter));
	}

	@Override
	public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter()
	{
		// Inside an OnDemandHost parent this returns the parent's adapter, so the notifyDataReady
		// call in sync reaches that adapter instead of this fragment's own.
		if (getParentFragment() instanceof OnDemandHost)
		{
			return ((OnDemandHost) getParentFragment()).getMainAdapter();
		}
		return super.getMainFragmentAdapter();
	}

	/**
	 * Returns true when the cache changed: a differing row for an existing title replaces it, and
	 * an unseen title is inserted. An existing title with equal content returns false, so the
	 * observer schedules no sync for it.
	 */
	private boolean putRow(String rowTitle, ListRow row)
	{
		if (rowCache.get(rowTitle) != null && !sameRowContent(rowCache.get(rowTitle), row))
		{
			// Map.replace exists on Android only from API level 24 (N); older versions get the
			// same result through remove followed by put.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				rowCache.replace(rowTitle, row);
			}
			else
			{
				rowCache.remove(rowTitle);
				rowCache.put(rowTitle, row);
			}
			return true;
		}
		else if (rowCache.get(rowTitle) == null)
		{
			if (row != null)
			{
				rowCache.put(rowTitle, row);
				return true;
			}
			else if (rowsAdapter.size() == 0)
			{
				// If no content available, return true to manage the no network case
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the shown rows in order by header name and returns the first matching index, or -1.
	 * Items that are not ListRow, such as the error row, are skipped.
	 */
	private int indexOfRow(String rowTitle)
	{
		int index = -1;

		for (int i = 0; i < rowsAdapter.size(); i++)
		{
			if (rowsAdapter.get(i) != null
					&& rowsAdapter.get(i) instanceof ListRow
					&& ((ListRow) rowsAdapter.get(i)).getHeaderItem().getName().equals(rowTitle))
			{
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Two nulls count as equal, and a single null counts as different. A missing adapter on either
	 * side counts as equal. The sizes must match, and then only positions where both items are
	 * MediaItem are compared through getData().equals, so continue-watching items never make rows
	 * differ. For example, two rows of three media items that differ only at index 2 return false.
	 */
	private boolean sameRowContent(ListRow one, ListRow two)
	{
		if (one == null || two == null)
		{
			return one == null && two == null;
		}

		if (one.getAdapter() == null || two.getAdapter() == null)
		{
			return true;
		}

		ObjectAdapter oneAdapter = one.getAdapter();
		ObjectAdapter twoAdapter = two.getAdapter();

		if (oneAdapter.size() != twoAdapter.size())
		{
			return false;
		}

		for (int i = 0; i < oneAdapter.size(); i++)
		{
			if (oneAdapter.get(i) instanceof MediaItem && twoAdapter.get(i) instanceof MediaItem)
			{
				MediaItem oneItem = (MediaItem) oneAdapter.get(i);
				MediaItem twoItem = (MediaItem) twoAdapter.get(i);

				if (!oneItem.getData().equals(twoItem.getData()))
				{
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row)
	{
		// Clicks are forwarded only while an activity listener is attached.
		if (listener != null)
		{
			listener.onItemClicked(item);
		}
	}
}
