package com.welvelia.androidtv.common;

import android.os.Bundle;
import android.support.v17.leanback.app.j;
import android.support.v17.leanback.widget.f2;
import android.support.v17.leanback.widget.h1;
import android.support.v17.leanback.widget.i2;
import android.support.v17.leanback.widget.i_2;
import android.support.v17.leanback.widget.j1;
import android.support.v17.leanback.widget.m1;
import android.support.v17.leanback.widget.n1;
import android.support.v17.leanback.widget.z1;
import android.support.v17.leanback.widget.z2;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Support-library twin of GridBrowseFragment with the same state rules, plus a choice of window
 * alignment mode.
 */
public class SupportGridBrowseFragment
    extends
    Fragment
    implements
    j.u {

  private static final h.b.c_2 LOG = h.b.d_2.a(SupportGridBrowseFragment.class);
  protected j.t fragmentAdapter;
  private h1 itemPresenter;
  private z2 gridPresenter;
  private z2.c_2 gridViewHolder;
  private n1 userSelectedListener;
  /**
   * -1 means no requested selection; bindGridPresenter then keeps the grid's own one.
   */
  private int selectedPosition = -1;
  private int windowAlignmentOffset = -1;
  private m1 itemAdapter;
  private final n1 gridSelectionListener = new n1() {

    @Override
    public void a(final z1.a_2 holderItem, final Object item, final i2.b_2 itemViewHolder,
                   final f2 row) {
      final int position = gridViewHolder.a().getSelectedPosition();
      onSelectionChanged(position);
      if (userSelectedListener != null) {
        userSelectedListener.a(holderItem, item, itemViewHolder, row);
      }
    }
  };
  private final j1 gridClickListener = new j1() {

    @Override
    public void a(final ViewGroup parent, final View view, final int position, final long id) {
      if (position == 0) {
        checkEdgeAlignment();
      }
    }
  };

  private void checkEdgeAlignment() {
    // Returns early while the selected row has no view holder yet; with no grid view holder the
    // check still runs.
    if (gridViewHolder != null && gridViewHolder.a().findViewHolderForAdapterPosition(selectedPosition) == null) {
      return;
    }

    // Selection is enabled only while the selected position is below the presenter's e() value.
    final boolean selectable = selectedPosition < getGridPresenter().e();

    setSelectionEnabled(selectable);
  }

  private void bindGridPresenter() {
    if (gridViewHolder != null) {
      gridPresenter.a(gridViewHolder, this.itemPresenter);
      if (selectedPosition != -1) {
        gridViewHolder.a().setSelectedPosition(selectedPosition);
      }
    }
  }
  public void setWindowAlignmentOffset(final int offset) {
    // Always uses start-edge mode; only applyWindowAlignment can choose the two-edge mode.
    applyWindowAlignment(offset, true);
  }

  public h1 getItemPresenter() {
    return itemPresenter;
  }

  public z2 getGridPresenter() {
    return gridPresenter;
  }

  public m1 getItemAdapter() {
    return itemAdapter;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(AppResources.Layout.androidtv_grid_fragment, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so later setters only store their values instead of touching a destroyed grid.
    gridViewHolder = null;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final ViewGroup gridDock = (ViewGroup) view.findViewById(AppResources.Id.browse_grid_dock);
    // Throws if setGridPresenter was not called before the view was created.
    gridViewHolder = gridPresenter.a(gridDock);
    gridDock.addView(gridViewHolder.a_5);
    gridViewHolder.a().setColumnWidth(0);


    if (fragmentAdapter != null) {
      fragmentAdapter.b().a(fragmentAdapter);
    }

    bindGridPresenter();

    // This replays the offset in start-edge mode even if it was first applied with startEdge
    // false.
    if (windowAlignmentOffset >= 0) {
      setWindowAlignmentOffset(windowAlignmentOffset);
    }
  }

  private void onSelectionChanged(final int position) {
    if (position != selectedPosition) {
      selectedPosition = position;
      checkEdgeAlignment();
    }
  }

  public void setSelectedPosition(final int position) {
    selectedPosition = position;
    // The position is only stored until a grid with an adapter exists; bindGridPresenter applies
    // it later.
    if (gridViewHolder != null && gridViewHolder.a().getAdapter() != null) {
      gridViewHolder.a().setSelectedPositionSmooth(position);
    }
  }

  public void setSelectionEnabled(final boolean enabled) {
    if (fragmentAdapter != null) {
      fragmentAdapter.b().a(enabled);
    }
  }

  @Override
  public j.t a() {
    if (fragmentAdapter == null) {
      fragmentAdapter = new j.t(this) {
        @Override
        public void a(final boolean selected) {
          setEntranceTransitionState(selected);
        }

        @Override
        public void a(final int state) {
          super.a(state);
        }
      };
    }
    return fragmentAdapter;
  }

  protected void setEntranceTransitionState(final boolean afterTransition) {
    gridPresenter.a(gridViewHolder, afterTransition);
  }

  public void applyWindowAlignment(final int offset, final boolean startEdge) {
    // Stored even without a view so onViewCreated can apply it; the mode flag itself is not
    // stored.
    windowAlignmentOffset = offset;
    if (gridViewHolder != null && gridViewHolder.a() != null) {
      final i_2 gridView = gridViewHolder.a();
      gridView.setItemAlignmentOffset(0);
      gridView.setItemAlignmentOffsetPercent(-1);

      gridView.setWindowAlignmentOffset(offset);
      // -1 disables percent alignment so only the pixel offset counts.
      gridView.setWindowAlignmentOffsetPercent(-1);
      if (startEdge) {
        // no edge alignment
        gridView.setWindowAlignment(0);
        gridView.setItemAlignmentOffsetWithPadding(true);
      }
      else {
        // align to both edges
        gridView.setWindowAlignment(3);
        gridView.setItemAlignmentOffsetWithPadding(false);
      }
    }
  }

  /**
   * Sets the grid presenter.
   */
  public void setGridPresenter(final z2 gridPresenter) {
    if (gridPresenter == null) {
      throw new IllegalArgumentException("Grid presenter may not be null");
    }
    this.gridPresenter = gridPresenter;
    this.gridPresenter.a(gridSelectionListener);

    // Lets setItemAdapter and setGridPresenter be called in either order.
    if (this.itemAdapter != null) {
      this.gridPresenter.a(this.itemAdapter);
    }
  }

  /**
   * Sets the item presenter.
   */
  public void setItemPresenter(final h1 itemPresenter) {
    this.itemPresenter = itemPresenter;
    bindGridPresenter();
  }


  public void setUserSelectedListener(final n1 listener) {
    this.userSelectedListener = listener;
  }

  public void setItemAdapter(m1 adapter) {
    this.itemAdapter = adapter;
    if (this.gridPresenter != null) {
      this.gridPresenter.a(this.itemAdapter);
    }
  }
}
