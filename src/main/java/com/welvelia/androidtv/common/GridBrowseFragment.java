package com.welvelia.androidtv.common;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v17.leanback.app.i_2;
import android.support.v17.leanback.widget.f2;
import android.support.v17.leanback.widget.h1;
import android.support.v17.leanback.widget.i2;
import android.support.v17.leanback.widget.j1;
import android.support.v17.leanback.widget.m1;
import android.support.v17.leanback.widget.n1;
import android.support.v17.leanback.widget.z1;
import android.support.v17.leanback.widget.z2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Leanback-style fragment that docks a grid presenter's view and remembers selection and alignment
 * settings, so they can be set before the view exists and are applied in onViewCreated.
 */
public class GridBrowseFragment
    extends
    Fragment
    implements
    i_2.u {

  private static final h.b.c_2 LOG = h.b.d_2.a(GridBrowseFragment.class);
  protected i_2.t fragmentAdapter;
  private h1 itemPresenter;
  private z2 gridPresenter;
  private z2.c_2 gridViewHolder;
  private n1 userSelectedListener;
  /**
   * -1 means no selection has been requested yet, so bindGridPresenter leaves the grid's own
   * selection alone.
   */
  private int selectedPosition = -1;
  /**
   * -1 means no offset was set; onViewCreated applies only values of 0 or more.
   */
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
    // Skips the check while the selected row is not laid out; with no view holder at all the check
    // still runs.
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
    // Cleared so setters after the view is gone store values without touching a destroyed grid.
    gridViewHolder = null;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final ViewGroup gridDock = (ViewGroup) view.findViewById(AppResources.Id.browse_grid_dock);
    // gridPresenter must be set before the view is created, or this throws.
    gridViewHolder = gridPresenter.a(gridDock);
    gridDock.addView(gridViewHolder.a_5);
    gridViewHolder.a().setColumnWidth(0);


    if (fragmentAdapter != null) {
      fragmentAdapter.b().b(fragmentAdapter);
    }

    bindGridPresenter();

    if (windowAlignmentOffset >= 0) {
      setWindowAlignmentOffset(windowAlignmentOffset);
    }
  }

  public void setWindowAlignmentOffset(int offset) {
    windowAlignmentOffset = offset;
    if (gridViewHolder != null && gridViewHolder.a() != null) {
      android.support.v17.leanback.widget.i_2 gridView = gridViewHolder.a();
      gridView.setItemAlignmentOffset(0);
      // -1 turns off percent alignment so only the pixel offset counts.
      gridView.setItemAlignmentOffsetPercent(-1);

      gridView.setItemAlignmentOffsetWithPadding(true);
      gridView.setWindowAlignmentOffset(windowAlignmentOffset);
      gridView.setWindowAlignmentOffsetPercent(-1);
      // no edge alignment
      gridView.setWindowAlignment(0);
    }
  }



  public z2 getGridPresenter() {
    return gridPresenter;
  }

  private void onSelectionChanged(final int position) {
    if (position != selectedPosition) {
      selectedPosition = position;
      checkEdgeAlignment();
    }
  }

  @Override
  public i_2.t a() {
    // Created lazily and cached so the same adapter instance is returned on every call.
    if (fragmentAdapter == null) {
      fragmentAdapter = new i_2.t(this) {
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

  /**
   * Sets the grid presenter.
   */
  public void setGridPresenter(final z2 gridPresenter) {
    if (gridPresenter == null) {
      throw new IllegalArgumentException("Grid presenter may not be null");
    }
    this.gridPresenter = gridPresenter;
    // The internal listener tracks selection first, then forwards to any user listener.
    this.gridPresenter.a(gridSelectionListener);

    // An adapter set earlier is handed on here, so setItemAdapter and setGridPresenter may be
    // called in either order.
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

  public h1 getItemPresenter() {
    return itemPresenter;
  }

  public void setSelectionEnabled(final boolean enabled) {
    if (fragmentAdapter != null) {
      fragmentAdapter.b().a(enabled);
    }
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

  public void setSelectedPosition(int position) {
    this.selectedPosition = position;
    // Without an attached grid adapter, the position is only stored and applied later by
    // bindGridPresenter.
    if (this.gridViewHolder != null && this.gridViewHolder.a().getAdapter() != null) {
      this.gridViewHolder.a().setSelectedPositionSmooth(position);
    }}

  protected void setEntranceTransitionState(final boolean afterTransition) {
    // Needs both presenter and view holder; calling it before the view exists passes a null
    // holder.
    gridPresenter.a(gridViewHolder, afterTransition);
  }
}
