/*
 * RecyclerView adapter that lists Application items. For each row it inflates an item layout, then
 * binds the title, an optional description, an icon loaded by Glide and an action label chosen
 * from the install state. A row click is forwarded to the listener with the item at the row's
 * current adapter position. The list is supplied through setApplications, and the caller must
 * notify the adapter afterwards.
 */
package com.dalrera.android.services.core.sfr.ui.application;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.android.services.core.sfr.api.data.Application;

import lib.base.platform.modules.core.main.res.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ApplicationViewHolder> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationAdapter.class);

    /**
     * Held so that Glide can load icons in the view holder's bind.
     */
    private Context context;

    /**
     * Stays null until setApplications is called. getItemCount treats null as an empty list.
     */
    private List<Application> applications;

    /**
     * The listener is read at click time, so setListener takes effect for rows that are already
     * bound.
     */
    protected ApplicationAdapter.OnApplicationClickListener listener;

    public ApplicationAdapter(@NonNull Context context, @Nullable ApplicationAdapter.OnApplicationClickListener listener) {

        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return applications == null ? 0 : applications.size();
    }

    /**
     * Stores the reference without copying it or notifying. The caller has to trigger a refresh,
     * as ApplicationFragment does with notifyDataSetChanged.
     */
    public void setApplications(@Nullable List<Application> applications) {
        this.applications = applications;
    }

    @Override
    @NonNull
    public ApplicationAdapter.ApplicationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dalrera_core_sfr_ui_application_item, viewGroup, false);
        return new ApplicationAdapter.ApplicationViewHolder(view);
    }

    public void setListener(@Nullable OnApplicationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ApplicationViewHolder holder, int position) {
        // This assumes applications is non-null. That holds because the adapter only binds rows
        // when getItemCount is above zero.
        holder.bind(applications.get(position));
    }

    /**
     * Label rules: an app that is not installed shows "download", and an installed, launchable app
     * shows "open". An installed app that cannot be launched hides the view. The method is static,
     * so it can be reused outside this adapter.
     */
    public static void bindActionView(@NonNull TextView actionView, @NonNull Application applicationItem) {

        boolean actionViewVisible = true;
        int actionStringId = 0;

        if (applicationItem.isInstalled) {
            if (!applicationItem.isLaunchable) {
                actionViewVisible = false;
            } else {
                actionStringId = R.string.dalrera_core_sfr_ui_application_action_open;
            }
        } else {
            actionStringId = R.string.dalrera_core_sfr_ui_application_action_download;
        }

        // The id check also hides the view if no string was chosen.
        if (actionViewVisible && actionStringId != 0) {
            actionView.setText(actionStringId);
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }
    }

    public interface OnApplicationClickListener {
        void onApplicationClick(@NonNull Application application);
    }

    /**
     * The holder is a non-static inner class, so it reads the adapter's context, listener and
     * current list.
     */
    public class ApplicationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected final TextView titleView;
        protected final TextView descriptionView;
        protected final ImageView iconView;
        protected final TextView actionView;

        public ApplicationViewHolder(View itemView) {

            super(itemView);

            titleView = itemView.findViewById(R.id.dalrera_core_sfr_ui_application_title);
            descriptionView = itemView.findViewById(R.id.dalrera_core_sfr_ui_application_text);
            iconView = itemView.findViewById(R.id.dalrera_core_sfr_ui_application_icon);
            actionView = itemView.findViewById(R.id.dalrera_core_sfr_ui_application_action);

            // The whole row is the click target, not only the action label.
            itemView.setOnClickListener(this);
        }

        public void bind(@NonNull Application applicationItem) {

            String description = applicationItem.getDescription();

            titleView.setText(applicationItem.getAppName());

            // A description that is blank after trimming is hidden. For example, "  " gives GONE.
            if (description != null && description.trim().length() > 0) {

                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            // loads the application icon from its URL into the icon view
            com.bumptech.glide.Glide.with(context).load(applicationItem.getAppIconUrl()).into(iconView);

            bindActionView(actionView, applicationItem);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                // NO_POSITION comes back when the row's item was removed or a layout is still
                // pending. Those clicks are ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Looks up the adapter's current list at click time rather than the item that
                    // was bound.
                    Application application = ApplicationAdapter.this.applications.get(position);
                    if (application != null) {
                        listener.onApplicationClick(application);
                    }
                }
            }
        }
    }
}
