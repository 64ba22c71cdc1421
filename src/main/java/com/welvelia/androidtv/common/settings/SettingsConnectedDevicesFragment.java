/*
 * Shows the devices linked to the current profile as leanback rows and lets the user dissociate
 * them one at a time. Each device-id list from the view model is merged with the stored
 * dissociation statuses, and showDevices rebuilds one adapter as a header row, a row per device
 * not yet removed, and a back-button row. A class presenter selector maps each row class to its
 * presenter, and the presenters' view holders forward clicks into onItemClicked. A device click
 * starts a dissociation whose status updates are stored back in the view model and, on failure,
 * restore the row.
 */
package com.welvelia.androidtv.common.settings;

import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.android.tv.v2.provider.DissociateProvider.DeviceId;
import com.dalrera.android.tv.v2.provider.DissociateProvider.DissociateStatus;
import com.dalrera.android.tv.v2.provider.DissociateProvider.DissociateStatus.DissociateState;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.config.AppConfig;
import com.welvelia.androidtv.common.util.SupportSpinnerDialogHelper;
import com.welvelia.androidtv.common.util.ToastHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Settings screen listing the devices linked to the current profile, each with a delete action,
 * then a back button. It acts as its own click listener (BaseOnItemViewClickedListener), so row
 * clicks come back through onItemClicked(...).
 */
public class SettingsConnectedDevicesFragment extends RowsSupportFragment implements BaseOnItemViewClickedListener {

    /* Constants */
    private static final int ACTION_DELETE = 1;

    /* Log */
    private static final Logger LOG = LoggerFactory.getLogger(SettingsConnectedDevicesFragment.class);

    /* Provider */
    ProfileProvider provider;

    /* ViewModel */
    private SettingsConnectedDevicesViewModel viewModel;

    /* Adapter */
    private ArrayObjectAdapter rowsAdapter;

    /* LiveData observer */
    Observer<List<DeviceId>> devicesObserver = new Observer<List<DeviceId>>() {
        // Receives every new device-id list. A null list is passed on as null so that showDevices
        // shows the error header. Otherwise mergeDevices pairs each id with any in-progress
        // dissociation status the view model has kept.
        @Override
        public void onChanged(@Nullable List<DeviceId> deviceIds) {
            final List<DissociateStatus> devices;
            if (deviceIds == null) {
                devices = null;
            } else {
                devices = viewModel.mergeDevices(deviceIds);
            }
            showDevices(devices);
            // Dismisses the spinner opened in onCreate after the result has been drawn, whether
            // that result is a list or null.
            SupportSpinnerDialogHelper.hideSpinner(SettingsConnectedDevicesFragment.this);
        }
    };

    /**
     * Marker row for the back button. showDevices adds exactly one as the last row, and a click on
     * it calls the activity's onBackPressed.
     */
    public static class ButtonRow extends BaseRow {

        public ButtonRow() {}

        @Override
        public String toString() {
            return "AttachedDeviceButton";
        }
    }

    /**
     * Row for one linked device. It holds the status object itself, so changing device.state in
     * place and then replacing the row in the adapter rebinds the view with the new state.
     */
    public static class DeviceRow extends BaseRow {
        public DissociateStatus device;

        public DeviceRow(DissociateStatus dissociateStatus) {
            device = dissociateStatus;
        }

        public DissociateStatus getDevice() {
            return device;
        }

        @Override
        public String toString() {
            return "AttachedDeviceRow{ mDissociateStatus=" + device + "}";
        }

        /**
         * Lets findRow tell device rows apart from the other row types while scanning the adapter.
         */
        @Override
        public boolean isDeviceRow() {
            return true;
        }
    }

    /**
     * Top row carrying the summary text. HeaderPresenter puts the title on its own line only when
     * the title is not empty.
     */
    public static class HeaderRow extends BaseRow {
        public String title;
        public CharSequence text;

        public HeaderRow(String title, CharSequence text) {
            this.title = title;
            this.text = text;
        }

        @Override
        public String toString() {
            return "AttachedDeviceHeader{'" + title + "' - " + text + "}";
        }
    }

    /**
     * Common base, so every adapter item can be cast to one type while scanning. Only DeviceRow
     * answers true to isDeviceRow.
     */
    public static abstract class BaseRow {
        boolean isDeviceRow() {
            return false;
        }
    }

    /**
     * Builds the adapter once per fragment instance and opens the loading spinner before any data
     * arrives. The view model comes from ViewModelProviders, so it and its stored dissociation
     * states are kept across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each row class is drawn by its own presenter: ButtonRow by ButtonPresenter, DeviceRow by
        // DevicePresenter and HeaderRow by HeaderPresenter.
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        classPresenterSelector.addClassPresenter(ButtonRow.class, new ButtonPresenter());
        classPresenterSelector.addClassPresenter(DeviceRow.class, new DevicePresenter());
        classPresenterSelector.addClassPresenter(HeaderRow.class, new HeaderPresenter());
        rowsAdapter = new ArrayObjectAdapter(classPresenterSelector);
        SupportSpinnerDialogHelper.showSpinnerDefault(this);

        viewModel = ViewModelProviders.of(this).get(SettingsConnectedDevicesViewModel.class);
    }

    /**
     * Returns the rows view wrapped in a new FrameLayout, so the fragment's root view is that
     * frame rather than the leanback list itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(view);
        return frameLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the observer added in onViewCreated, so each new view registers it once against
        // the freshly created view.
        viewModel.getDevices().removeObserver(devicesObserver);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.requestFocus();
        // Registers this fragment as the click listener, so onItemClicked(...) below receives row
        // clicks.
        setOnItemViewClickedListener(this);

        // Both services are looked up through the application object, which has to implement
        // GridFragmentHost for these casts to succeed.
        AppConfig appConfig = ((GridFragmentHost) getContext().getApplicationContext()).getService(AppConfig.class);
        view.setBackgroundResource(appConfig.getMaxItems());
        // provider has to be set before the observer below is attached, because showDevices calls
        // provider.getProfile() whenever the list is non-null.
        provider = ((GridFragmentHost) getContext().getApplicationContext()).getService(ProfileProvider.class);

        // Observing with the fragment as owner delivers the current list once the fragment is
        // started, and that delivery triggers the first showDevices.
        viewModel.getDevices().observe(this, devicesObserver);
    }

    /**
     * Finds the adapter row for the same device id. Ids are compared with equals, not the status
     * objects, so a fresh status from the dissociation stream still matches its row. Returns null
     * when the device has no row, for example after the list was rebuilt without it.
     */
    private DeviceRow findRow(DissociateStatus dissociateStatus) {
        for (int i = 0; i < rowsAdapter.size(); i++) {
            BaseRow data = (BaseRow) rowsAdapter.get(i);
            if (data.isDeviceRow()) {
                DeviceRow deviceRow = (DeviceRow) rowsAdapter.get(i);
                if (deviceRow.getDevice().device.equals(dissociateStatus.device)) {
                    return deviceRow;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the whole adapter on every list change, so the rows always run header, then devices
     * in list order, then the back button.
     */
    private void showDevices(List<DissociateStatus> devices) {

        // Clear all
        rowsAdapter.clear();

        // Add header
        final String text;
        // A null list means the list could not be loaded: only the error text is shown, with no
        // device rows. Otherwise the text depends on the count. Counts 0 and 1 have their own
        // strings, while for 3 devices the detail_x string gets "3" and the profile. The count is
        // the size of the merged list, taken before SUCCESS entries are left out below.
        if (devices == null) {
            text = getString(R.string.androidtv_error_connected_device);
        } else {
            switch (devices.size()) {
                case 0:
                    text = getString(R.string.androidtv_settings_connected_devices_detail_0, provider.getProfile());
                    break;
                case 1:
                    text = getString(R.string.androidtv_settings_connected_devices_detail_1, provider.getProfile());
                    break;
                default:
                    text = getString(R.string.androidtv_settings_connected_devices_detail_x, Integer.toString(devices.size()), provider.getProfile());
                    break;
            }
        }
        HeaderRow header = new HeaderRow("", text);

        rowsAdapter.add(header);

        // Add devices
        if (devices != null) {
            for (DissociateStatus status : devices) {
                // n'afficher que si l'appareil n'est pas supprimé
                if (status.state != DissociateState.SUCCESS) {
                    rowsAdapter.add(new DeviceRow(status));
                }

            }
        }

        // Add back button
        rowsAdapter.add(new ButtonRow());

        setAdapter(rowsAdapter);
    }

    /**
     * Single entry point for clicks from the presenters. Device rows send ACTION_DELETE as the
     * item, and the back-button row sends its selected item. Header rows never call in, because
     * HeaderViewHolder registers no click listener.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        if (row instanceof DeviceRow) {
            DeviceRow deviceRow = (DeviceRow) row;
            // The cast holds because DevicePresenter creates the view holder of every DeviceRow.
            DevicePresenter.DeviceViewHolder holder = (DevicePresenter.DeviceViewHolder) rowViewHolder;
            // Disable delete if in PENDING
            if (deviceRow.getDevice().state != DissociateState.PENDING) {
                if (item != null && item instanceof Integer) {
                    if ((Integer) item == ACTION_DELETE) {
                        // Swaps the delete button for the progress bar at once, before any status
                        // arrives. A second click is then dropped by the isShown check in
                        // DeviceViewHolder.
                        holder.setDeleteButtonVisible(false);
                        observeDeviceStatus(deviceRow.getDevice());
                    }
                }
            }
        } else if (row instanceof ButtonRow) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Starts the dissociation of one device and follows its status. Every update is stored in the
     * view model, so mergeDevices reuses it when the device list next changes: a PENDING device
     * keeps its progress bar, and a SUCCESS device is left out. On FAILURE or UNKNOWN the row, if
     * still shown, is set back to UNKNOWN and rebound so the delete button returns, and a toast
     * names the device.
     */
    private void observeDeviceStatus(final DissociateStatus status) {
        // The observer is tied to the fragment's lifecycle, so it stops receiving updates once the
        // fragment is destroyed.
        viewModel.getDeviceStatus(status.device).observe(this, new Observer<DissociateStatus>() {
            @Override
            public void onChanged(@Nullable DissociateStatus dissociateStatus) {
                viewModel.updateDeviceStatus(dissociateStatus);

                if (dissociateStatus != null) {
                    DissociateState state = dissociateStatus.state;
                    if (state == DissociateState.FAILURE || state == DissociateState.UNKNOWN) {
                        DeviceRow row = findRow(dissociateStatus);
                        if (row != null) {
                            // restore UNKNOWN state
                            row.getDevice().state = DissociateState.UNKNOWN;
                            // Replacing the row with itself at its own index makes the adapter
                            // report a change. DevicePresenter then rebinds the row and, since the
                            // state is no longer PENDING, shows the delete button instead of the
                            // progress bar.
                            int rowIndex = rowsAdapter.indexOf(row);
                            rowsAdapter.replace(rowIndex, row);
                            ToastHelper.showToast(getActivity(), getString(R.string.androidtv_error_connected_device_delete_failed, dissociateStatus.device.getValue()), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });
    }

    /**
     * Animate the selector overlay to have the same size and location as the given view.
     *
     * @param selectorView selector view to animate
     * @param focused the view that has focus
     * @param animator current ValueAnimator, cancelled when focused (may be null)
     * @param follow also extend the selector beyond the focused view bounds
     * @return the ValueAnimator used.
     */
    public static ValueAnimator animateFocus(final View selectorView, final View focused, ValueAnimator animator, final boolean follow) {
        final Rect windowRect = new Rect();
        // The platform's short animation time is used both for the fade and for the move.
        final int duration = focused.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();

        // Losing focus only fades the selector out. The passed animator is returned untouched, so
        // the next gain of focus can cancel a move still in progress.
        if (!focused.hasFocus()) {
            selectorView.animate().cancel();
            selectorView.animate().alpha(0).setDuration(duration).setInterpolator(interpolator).start();
            return animator; // keep the animator so it can be cancelled on next focus
        }

        // A move still running from an earlier focus is stopped before a new one begins, so two
        // animators never write the same layout params.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        // Alpha is read before the fade-in starts, so it tells whether the selector was hidden at
        // this moment.
        final float currentAlpha = selectorView.getAlpha();
        selectorView.animate().alpha(1).setDuration(duration).setInterpolator(interpolator).start();

        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) selectorView.getLayoutParams();
        final ViewGroup parent = (ViewGroup) selectorView.getParent();
        windowRect.set(0, 0, focused.getWidth(), focused.getHeight());
        // Converts the focused view's bounds into the parent's coordinates, so the left edge can
        // be used directly as the selector's left margin.
        parent.offsetDescendantRectToMyCoords(focused, windowRect);
        if (follow) {
            // With follow, the selector is widened to the left by the parent's height and to the
            // right by half of it. For a parent 100 px high and a focused view spanning 200 to
            // 500, the target becomes 100 to 550.
            windowRect.left -= parent.getHeight();
            windowRect.right += parent.getHeight() / 2;
        }
        final int fromLeft = windowRect.left;
        final int fromWidth = lp.width;
        final int toWidth = windowRect.width();
        final float deltaWidth = fromWidth - toWidth;
        final int fromMargin = lp.leftMargin;
        final int toMargin = windowRect.left;
        final float deltaMargin = fromMargin - toMargin;
        // Nothing moves when the selector already has the target margin and width.
        if ((deltaMargin != 0) || (deltaWidth != 0)) {
            // If the selector was hidden, it jumps straight to the target.
            if (currentAlpha == 0) {
                // If we were not visible no animation please.
                lp.width = toWidth;
                lp.leftMargin = toMargin;
                selectorView.requestLayout();
            } else {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(duration);
                animator.setInterpolator(interpolator);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // fraction runs from 1 down to 0, so each value goes from its old value to
                        // its new one; fromLeft equals toMargin here. With an old margin of 100
                        // and a new one of 300, deltaMargin is -200, and the margin is 100 at the
                        // start, 200 halfway and 300 at the end.
                        float fraction = 1f - animation.getAnimatedFraction();
                        lp.leftMargin = Math.round(fromLeft + deltaMargin * fraction);
                        lp.width = Math.round(toWidth + deltaWidth * fraction);
                        selectorView.requestLayout();
                    }
                });
                animator.start();
            }
        }

        return animator;
    }

    /**
     * Draws the back-button row from its own layout, with no row header.
     */
    public static class ButtonPresenter extends RowPresenter {

        public ButtonPresenter() {
            setHeaderPresenter((RowHeaderPresenter) null);
        }

        @Override
        protected void onBindRowViewHolder(ViewHolder viewHolder, Object item) {
            super.onBindRowViewHolder(viewHolder, item);
        }

        @Override
        protected ViewHolder createRowViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.androidtv_settings_connected_devices_button_item, parent, false);
            return new ButtonViewHolder(view);
        }

        /**
         * Holds the selector overlay and the focusable frame of the button row. focusAnimator
         * keeps the move returned by animateFocus, so the next focus change can cancel it.
         */
        @SuppressWarnings("WeakerAccess")
        public static class ButtonViewHolder extends ViewHolder {
            private final View selectorView;
            ValueAnimator focusAnimator;
            private final View focusableFrame;

            public ButtonViewHolder(View view) {
                super(view);
                selectorView = view.findViewById(R.id.connected_device_row_selector);
                focusableFrame = view.findViewById(R.id.connected_device_row_focusable_frame);
                focusableFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View focused, boolean hasFocus) {
                        focusAnimator = animateFocus(selectorView, focused, focusAnimator, false);
                    }
                });

                focusableFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getOnItemViewClickedListener() != null) {
                            // The same holder is passed as both item and row view holder.
                            // onItemClicked only checks the row object to recognise a ButtonRow.
                            getOnItemViewClickedListener().onItemClicked(ButtonViewHolder.this, getSelectedItem(), ButtonViewHolder.this, getRowObject());
                        }
                    }
                });
            }
        }

        /**
         * Returning true from isClippingChildren() is the leanback presenter override that this
         * presenter and DevicePresenter share. HeaderPresenter does not override it.
         */
        @Override
        protected boolean isClippingChildren() {
            return true;
        }

        /**
         * Turns off leanback's default select effect; focus is shown through the animated selector
         * view instead.
         */
        @Override
        public boolean isUsingDefaultSelectEffect() {
            return false;
        }

    }

    /**
     * Draws one device row: its name, plus either the delete button or, while a dissociation is
     * pending, a progress bar.
     */
    public static class DevicePresenter extends RowPresenter {

        public DevicePresenter() {
            setHeaderPresenter((RowHeaderPresenter) null);
        }

        @Override
        protected void onBindRowViewHolder(ViewHolder viewHolder, Object item) {
            super.onBindRowViewHolder(viewHolder, item);
            bindDeviceRow((DeviceViewHolder)viewHolder, item);
        }

        @Override
        protected ViewHolder createRowViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.androidtv_settings_connected_devices_row_item, parent, false);
            return new DeviceViewHolder(view);
        }

        /**
         * Runs on every bind, including the rebind after replace in observeDeviceStatus. A PENDING
         * state hides the delete button, and any other state shows it.
         */
        protected void bindDeviceRow(DeviceViewHolder viewHolder, Object item) {
            if (item instanceof DeviceRow) {
                DeviceRow row = (DeviceRow) item;
                viewHolder.getNameView().setText(row.getDevice().device.getValue());
                viewHolder.setDeleteButtonVisible(row.getDevice().state != DissociateState.PENDING);
            }
        }

        @SuppressWarnings("WeakerAccess")
        public static class DeviceViewHolder extends ViewHolder {
            private final View selectorView;
            private final TextView nameView;
            private final View deleteButton;
            private final ProgressBar deleteProgress;
            ValueAnimator focusAnimator;
            private final View focusableFrame;

            public DeviceViewHolder(View view) {
                super(view);
                selectorView = view.findViewById(R.id.connected_device_row_selector);
                nameView = (TextView) view.findViewById(R.id.connected_device_row_name);
                focusableFrame = view.findViewById(R.id.connected_device_row_focusable_frame);
                deleteButton = view.findViewById(R.id.connected_device_row_delete_btn);
                deleteProgress = (ProgressBar) view.findViewById(R.id.connected_device_row_delete_progress);

                focusableFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View focused, boolean hasFocus) {
                        focusAnimator = animateFocus(selectorView, focused, focusAnimator, false);
                    }
                });

                focusableFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks are forwarded only while the delete button is visible, so a row
                        // already showing its progress bar cannot start a second dissociation. The
                        // item sent is ACTION_DELETE.
                        if (getOnItemViewClickedListener() != null && deleteButton.isShown()) {
                            getOnItemViewClickedListener().onItemClicked(DeviceViewHolder.this, ACTION_DELETE, DeviceViewHolder.this, getRowObject());
                        }
                    }
                });
            }

            public TextView getNameView() {
                return nameView;
            }

            /**
             * Exactly one of the two views is visible at a time: true shows the delete button and
             * hides the progress bar, and false does the opposite.
             */
            public void setDeleteButtonVisible(boolean visible) {
                deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                deleteProgress.setVisibility(visible ? View.GONE : View.VISIBLE);
            }

        }

        @Override
        protected boolean isClippingChildren() {
            return true;
        }

        @Override
        public boolean isUsingDefaultSelectEffect() {
            return false;
        }
    }

    /**
     * Draws the summary row at the top, with no row header and no click handling.
     */
    public static class HeaderPresenter extends RowPresenter {

        public HeaderPresenter() {
            setHeaderPresenter((RowHeaderPresenter) null);
        }

        @Override
        protected void onBindRowViewHolder(ViewHolder viewHolder, Object item) {
            super.onBindRowViewHolder(viewHolder, item);
            bindHeader((HeaderViewHolder) viewHolder, item);
        }

        @Override
        protected ViewHolder createRowViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.androidtv_settings_connected_devices_list_header, parent, false);
            return new HeaderViewHolder(view);
        }

        /**
         * Joins title, a newline, then text when the title is non-empty, else uses the text alone.
         * A title "A" with text "B" gives "A\nB". The fragment passes an empty title, so only the
         * summary text appears.
         */
        protected void bindHeader(HeaderViewHolder viewHolder, Object item) {
            if (item instanceof HeaderRow) {
                HeaderRow row = (HeaderRow) item;
                String text = "";
                if (!TextUtils.isEmpty(row.title)) {
                    text += row.title;
                    text += "\n";
                }
                text += row.text;
                viewHolder.getTitleView().setText(text);
            }
        }

        @Override
        public boolean isUsingDefaultSelectEffect() {
            return false;
        }

        /**
         * Keeps the one text view that bindHeader writes into.
         */
        public static class HeaderViewHolder extends ViewHolder {
            private final TextView titleView;

            public HeaderViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.androidtv_settings_conected_devices_list_header_text_view);
            }

            public TextView getTitleView() {
                return titleView;
            }
        }
    }
}
