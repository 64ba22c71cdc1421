/*
 * A plain Fragment that shows a leanback VerticalGridPresenter grid as the main fragment of a
 * BrowseFragment. setGridPresenter must be called before the view is created, because
 * onViewCreated builds the grid from that presenter. The adapter, the selected position and the
 * window offset can be set at any time. While no view exists they are only stored, and
 * onViewCreated or bindGridPresenter applies them later. Selection changes update selectedPosition
 * and show the host's title view only while the selection is in the first row.
 */
package com.welvelia.androidtv.common;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v17.leanback.app.BrowseFragment;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.OnChildSelectedListener;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GridBrowseFragment
    extends
    Fragment
    implements
    BrowseFragment.MainFragmentAdapterProvider {

  private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(GridBrowseFragment.class);
  protected BrowseFragment.MainFragmentAdapter fragmentAdapter;
  private ObjectAdapter itemPresenter;
  private VerticalGridPresenter gridPresenter;
  private VerticalGridPresenter.ViewHolder gridViewHolder;
  private OnItemViewSelectedListener userSelectedListener;
  /**
   * A value of -1 means no selection is remembered, so bindGridPresenter skips restoring one.
   */
  private int selectedPosition = -1;
  /**
   * A value of -1 means no offset has been set, so onViewCreated does not reapply one.
   */
  private int windowAlignmentOffset = -1;
  private OnItemViewClickedListener itemAdapter;
  /**
   * setGridPresenter installs this listener on the presenter. It reads the position from the grid
   * view, handles it internally, and only then calls the user's listener.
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
   * Shows the host title view while the selection is in the first row. For example, with 4
   * columns, position 2 shows the title and position 5 hides it. A position of -1 also counts as
   * the first row.
   */
  private void checkEdgeAlignment() {
    // If the selected item's view holder is not laid out yet, the method leaves the title
    // visibility unchanged.
    if (gridViewHolder != null && gridViewHolder.getGridView().findViewHolderForAdapterPosition(selectedPosition) == null) {
      return;
    }

    // Selection is enabled only while the selected position is below the presenter's column count.
    final boolean selectable = selectedPosition < getGridPresenter().getNumberOfColumns();

    setSelectionEnabled(selectable);
  }

  /**
   * Does nothing before the view exists. In that case setItemPresenter only stores the adapter,
   * and onViewCreated binds it later.
   */
  private void bindGridPresenter() {
    if (gridViewHolder != null) {
      gridPresenter.onBindViewHolder(gridViewHolder, this.itemPresenter);
      if (selectedPosition != -1) {
        // Restores a remembered selection after rebinding.
        gridViewHolder.getGridView().setSelectedPosition(selectedPosition);
      }
    }
  }

  public OnItemViewClickedListener getItemAdapter() {
    return itemAdapter;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // The layout must contain browse_grid_dock, which onViewCreated fills with the grid view.
    return inflater.inflate(R.layout.androidtv_grid_fragment, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the holder makes the later setters only store their values instead of touching a
    // destroyed view.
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
      // The host is notified only if getMainFragmentAdapter has already created the adapter.
      fragmentAdapter.getFragmentHost().notifyDataReady(fragmentAdapter);
    }

    bindGridPresenter();

    // Reapplies an offset that was set before the view existed.
    if (windowAlignmentOffset >= 0) {
      setWindowAlignmentOffset(windowAlignmentOffset);
    }
  }

  /**
   * Stores the offset and, if the grid exists, aligns each item's top edge, including padding, to
   * a fixed pixel offset from the window. A percent of -1 turns off percentage-based alignment.
   */
  public void setWindowAlignmentOffset(int offset) {
    windowAlignmentOffset = offset;
    if (gridViewHolder != null && gridViewHolder.getGridView() != null) {
      android.support.v17.leanback.widget.VerticalGridView gridView = gridViewHolder.getGridView();
      gridView.setItemAlignmentOffset(0);
      gridView.setItemAlignmentOffsetPercent(-1);

      gridView.setItemAlignmentOffsetWithPadding(true);
      gridView.setWindowAlignmentOffset(windowAlignmentOffset);
      gridView.setWindowAlignmentOffsetPercent(-1);
      // no edge alignment
      gridView.setWindowAlignment(0);
    }
  }



  public VerticalGridPresenter getGridPresenter() {
    return gridPresenter;
  }

  /**
   * Title visibility is re-evaluated only when the position actually changes.
   */
  private void onSelectionChanged(final int position) {
    if (position != selectedPosition) {
      selectedPosition = position;
      checkEdgeAlignment();
    }
  }

  @Override
  public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
    // The adapter is created lazily once and reused, so the host always sees the same instance.
    if (fragmentAdapter == null) {
      fragmentAdapter = new BrowseFragment.MainFragmentAdapter(this) {
        @Override
        public void setEntranceTransitionState(final boolean selected) {
          // Forwards the host's entrance transition to the grid presenter.
          GridBrowseFragment.this.setEntranceTransitionState(selected);
        }

        @Override
        public void setAlignment(final int state) {
          super.setAlignment(state);
        }
      };
    }
    return fragmentAdapter;
  }

  /**
   * Sets the grid presenter.
   */
  public void setGridPresenter(final VerticalGridPresenter gridPresenter) {
    if (gridPresenter == null) {
      throw new IllegalArgumentException("Grid presenter may not be null");
    }
    this.gridPresenter = gridPresenter;
    // The click listener is reattached if one was set earlier, so setItemAdapter and
    // setGridPresenter can be called in either order.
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
    bindGridPresenter();
  }

  public ObjectAdapter getItemPresenter() {
    return itemPresenter;
  }

  /**
   * Despite its name, this only toggles the host's title view, and it does nothing until the main
   * fragment adapter exists.
   */
  public void setSelectionEnabled(final boolean enabled) {
    if (fragmentAdapter != null) {
      fragmentAdapter.getFragmentHost().showTitleView(enabled);
    }
  }


  public void setUserSelectedListener(final OnItemViewSelectedListener listener) {
    this.userSelectedListener = listener;
  }

  public void setItemAdapter(OnItemViewClickedListener adapter) {
    this.itemAdapter = adapter;
    if (this.gridPresenter != null) {
      this.gridPresenter.setOnItemViewClickedListener(this.itemAdapter);
    }
  }

  /**
   * Stores the position and scrolls to it smoothly only when the grid already has an adapter.
   * Otherwise the next bind applies it without animation.
   */
  public void setSelectedPosition(int position) {
    this.selectedPosition = position;
    if (this.gridViewHolder != null && this.gridViewHolder.getGridView().getAdapter() != null) {
      this.gridViewHolder.getGridView().setSelectedPositionSmooth(position);
    }}

  protected void setEntranceTransitionState(final boolean afterTransition) {
    gridPresenter.setEntranceTransitionState(gridViewHolder, afterTransition);
  }
}
