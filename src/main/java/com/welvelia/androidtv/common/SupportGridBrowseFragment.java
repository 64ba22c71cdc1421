/*
 * Support-library variant of the grid browse fragment. It shows a leanback VerticalGridPresenter
 * grid as the main fragment of a BrowseSupportFragment. setGridPresenter must be called before the
 * view is created, since onViewCreated builds the grid from it. The adapter, the selected position
 * and the window offset are stored while no view exists and applied once it does. Selection
 * changes keep selectedPosition current and show the host's title view only while the first row is
 * selected. applyWindowAlignment also lets callers choose between start-edge and both-edge window
 * alignment.
 */
package com.welvelia.androidtv.common;

import android.os.Bundle;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v17.leanback.widget.OnChildSelectedListener;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportGridBrowseFragment
    extends
    Fragment
    implements
    BrowseSupportFragment.MainFragmentAdapterProvider {

  private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SupportGridBrowseFragment.class);
  protected BrowseSupportFragment.MainFragmentAdapter fragmentAdapter;
  private ObjectAdapter itemPresenter;
  private VerticalGridPresenter gridPresenter;
  private VerticalGridPresenter.ViewHolder gridViewHolder;
  private OnItemViewSelectedListener userSelectedListener;
  /**
   * A value of -1 means nothing is selected yet, so bindGridPresenter skips restoring a selection.
   */
  private int selectedPosition = -1;
  /**
   * A value of -1 means no offset is pending, so onViewCreated skips reapplying one.
   */
  private int windowAlignmentOffset = -1;
  private OnItemViewClickedListener itemAdapter;
  /**
   * setGridPresenter attaches this listener. It takes the position from the grid view, updates the
   * title state, and only then calls the user's listener.
   */
  private final OnItemViewSelectedListener gridSelectionListener = new OnItemViewSelectedListener() {

    @Override
    public void onItemSelected(final Presenter.ViewHolder holderItem, final Object item, final RowPresenter.ViewHolder itemViewHolder,
                   final Row row) {
      final int position = gridViewHolder.getGridView().getSelectedPosition();
      onSelectionChanged(position);
      if (userSelectedListener != null) {
        userSelectedListener.onItemSelected(holderItem, item, itemViewHolder, row);
      }
    }
  };
  private final OnChildSelectedListener gridClickListener = new OnChildSelectedListener() {

    @Override
    public void onChildSelected(final ViewGroup parent, final View view, final int position, final long id) {
      if (position == 0) {
        checkEdgeAlignment();
      }
    }
  };

  /**
   * Decides title visibility from the selected position. For example, with 3 columns, positions 0
   * to 2 show the title and position 3 hides it. A position of -1 counts as the first row.
   */
  private void checkEdgeAlignment() {
    // While the selected item's view holder is not laid out, the current title visibility is kept.
    if (gridViewHolder != null && gridViewHolder.getGridView().findViewHolderForAdapterPosition(selectedPosition) == null) {
      return;
    }

    // Selection is enabled only while the selected position is below the presenter's column count.
    final boolean selectable = selectedPosition < getGridPresenter().getNumberOfColumns();

    setSelectionEnabled(selectable);
  }

  /**
   * Does nothing until the view exists; onViewCreated calls it again to bind any adapter stored
   * earlier.
   */
  private void bindGridPresenter() {
    if (gridViewHolder != null) {
      gridPresenter.onBindViewHolder(gridViewHolder, this.itemPresenter);
      if (selectedPosition != -1) {
        // Puts back a selection remembered from before the bind.
        gridViewHolder.getGridView().setSelectedPosition(selectedPosition);
      }
    }
  }
  public void setWindowAlignmentOffset(final int offset) {
    // Always uses start-edge mode; use applyWindowAlignment for both-edge alignment.
    applyWindowAlignment(offset, true);
  }

  public ObjectAdapter getItemPresenter() {
    return itemPresenter;
  }

  public VerticalGridPresenter getGridPresenter() {
    return gridPresenter;
  }

  public OnItemViewClickedListener getItemAdapter() {
    return itemAdapter;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // The inflated layout must provide browse_grid_dock for onViewCreated.
    return inflater.inflate(R.layout.androidtv_grid_fragment, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // With the holder cleared, the setters only store their values until a new view is created.
    gridViewHolder = null;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final ViewGroup gridDock = (ViewGroup) view.findViewById(R.id.browse_grid_dock);
    gridViewHolder = gridPresenter.onCreateViewHolder(gridDock);
    gridDock.addView(gridViewHolder.view);
    gridViewHolder.getGridView().setColumnWidth(0);


    if (fragmentAdapter != null) {
      // The host hears about the new view only if getMainFragmentAdapter has already been called.
      fragmentAdapter.getFragmentHost().notifyViewCreated(fragmentAdapter);
    }

    bindGridPresenter();

    // Only the offset is remembered, so the re-application always uses start-edge alignment,
    // whatever mode applyWindowAlignment was last given.
    if (windowAlignmentOffset >= 0) {
      setWindowAlignmentOffset(windowAlignmentOffset);
    }
  }

  private void onSelectionChanged(final int position) {
    // Title visibility is re-evaluated only when the position changes.
    if (position != selectedPosition) {
      selectedPosition = position;
      checkEdgeAlignment();
    }
  }

  public void setSelectedPosition(final int position) {
    selectedPosition = position;
    // Without a view or an adapter, the position is only stored, and the next bind applies it
    // without animation.
    if (gridViewHolder != null && gridViewHolder.getGridView().getAdapter() != null) {
      gridViewHolder.getGridView().setSelectedPositionSmooth(position);
    }
  }

  /**
   * Only shows or hides the host's title view, and does nothing before the main fragment adapter
   * is created.
   */
  public void setSelectionEnabled(final boolean enabled) {
    if (fragmentAdapter != null) {
      fragmentAdapter.getFragmentHost().showTitleView(enabled);
    }
  }

  @Override
  public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
    // The adapter is created on first request and then reused, so onViewCreated notifies the same
    // instance the host holds.
    if (fragmentAdapter == null) {
      fragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter(this) {
        @Override
        public void setEntranceTransitionState(final boolean selected) {
          // Routes the host's entrance transition to the grid presenter.
          SupportGridBrowseFragment.this.setEntranceTransitionState(selected);
        }

        @Override
        public void setAlignment(final int state) {
          super.setAlignment(state);
        }
      };
    }
    return fragmentAdapter;
  }

  protected void setEntranceTransitionState(final boolean afterTransition) {
    gridPresenter.setEntranceTransitionState(gridViewHolder, afterTransition);
  }

  /**
   * Stores the offset and, if the grid exists, places each item's top at a fixed pixel offset from
   * the window. A percent of -1 turns off percentage-based alignment.
   */
  public void applyWindowAlignment(final int offset, final boolean startEdge) {
    windowAlignmentOffset = offset;
    if (gridViewHolder != null && gridViewHolder.getGridView() != null) {
      final VerticalGridView gridView = gridViewHolder.getGridView();
      gridView.setItemAlignmentOffset(0);
      gridView.setItemAlignmentOffsetPercent(-1);

      gridView.setWindowAlignmentOffset(offset);
      gridView.setWindowAlignmentOffsetPercent(-1);
      if (startEdge) {
        // no edge alignment
        gridView.setWindowAlignment(0);
        // In start-edge mode the offset is measured including the item's padding.
        gridView.setItemAlignmentOffsetWithPadding(true);
      }
      else {
        // align to both edges
        gridView.setWindowAlignment(3);
        // In both-edge mode the offset ignores the item's padding.
        gridView.setItemAlignmentOffsetWithPadding(false);
      }
    }
  }

  /**
   * Sets the grid presenter.
   */
  public void setGridPresenter(final VerticalGridPresenter gridPresenter) {
    if (gridPresenter == null) {
      throw new IllegalArgumentException("Grid presenter may not be null");
    }
    this.gridPresenter = gridPresenter;
    // The click listener is reattached if it was set first, so the two setters work in either
    // order.
    this.gridPresenter.setOnItemViewSelectedListener(gridSelectionListener);

    if (this.itemAdapter != null) {
      this.gridPresenter.setOnItemViewClickedListener(this.itemAdapter);
    }
  }

  /**
   * Sets the item presenter.
   */
  public void setItemPresenter(final ObjectAdapter itemPresenter) {
    this.itemPresenter = itemPresenter;
    // Rebinds at once if the view exists; otherwise the adapter waits for onViewCreated.
    bindGridPresenter();
  }


  public void setUserSelectedListener(final OnItemViewSelectedListener listener) {
    // This listener runs after the fragment's own selection handling.
    this.userSelectedListener = listener;
  }

  public void setItemAdapter(OnItemViewClickedListener adapter) {
    this.itemAdapter = adapter;
    if (this.gridPresenter != null) {
      // Takes effect immediately when a presenter exists; otherwise setGridPresenter attaches it
      // later.
      this.gridPresenter.setOnItemViewClickedListener(this.itemAdapter);
    }
  }
}
