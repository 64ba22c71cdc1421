/*
 * Shows login account providers as a RecyclerView list, one row per provider with its name, logo
 * and a rounded background tinted with the provider's button color. Rows come from the list passed
 * to setAccountProviders, each view holder keeps the provider it was last bound to, and a click on
 * a row passes that provider to the optional listener given to the constructor.
 */
package com.dalrera.android.services.account.ui.view;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.android.services.account.ui.R;

import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class LoginAccountProviderAdapter extends RecyclerView.Adapter<LoginAccountProviderAdapter.AccountProviderViewHolder> {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoginAccountProviderAdapter.class);

    /**
     * Click listener
     */
    public interface OnAccountProviderClickListener {
        /**
         * Receives the provider bound to the clicked row.
         */
        void onAccountProviderClicked(@NonNull LoginAccountProvider accountProvider);
    }

    @Nullable
    private final OnAccountProviderClickListener listener;

    public LoginAccountProviderAdapter(@Nullable OnAccountProviderClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    private List<LoginAccountProvider> accountProviders = new ArrayList<>();

    /*
     * ---- Recycler implementation
     */


    @Override
    public int getItemCount() {
        return accountProviders.size();
    }

    public void setAccountProviders(@NonNull List<LoginAccountProvider> accountProviders) {
        // Keeps the given list itself rather than a copy; getItemCount and onBindViewHolder read
        // it directly, so its size bounds the positions that can be bound.
        this.accountProviders = accountProviders;
    }

    @NonNull
    @Override
    public AccountProviderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dalrera_account_login_account_provider_item, viewGroup, false);
        return new AccountProviderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountProviderViewHolder viewHolder, int position) {
        viewHolder.bind(accountProviders.get(position));
    }

    @Override
    public void onViewRecycled(@NonNull AccountProviderViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Drops the click listener of a row leaving use; bind sets it again before the row is
        // shown.
        viewHolder.unbind();
    }

    /*
     * ---- View Holder definition -----
     */

    public class AccountProviderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView logoImageView;

        public final TextView nameTextView;

        public LoginAccountProvider accountProvider;

        public AccountProviderViewHolder(View itemView) {
            super(itemView);
            logoImageView = itemView.findViewById(R.id.dalrera_account_login_account_provider_item_logo);
            nameTextView = itemView.findViewById(R.id.dalrera_account_login_account_provider_item_name);
        }

        public void bind(@NonNull final LoginAccountProvider accountProvider) {
            this.accountProvider = accountProvider;

            final Integer nameResId = accountProvider.getNameResId();

            // Both name and logo are cleared when absent, so a reused row does not keep the
            // previous provider's text or image.
            if (nameResId != null) {
                nameTextView.setText(nameResId);
            } else {
                nameTextView.setText(null);
            }

            final Integer logoResId = accountProvider.getLogoResId();
            if (logoResId != null) {
                logoImageView.setImageResource(logoResId);
            } else {
                logoImageView.setImageDrawable(null);
            }

            itemView.setBackgroundResource(R.drawable.dalrera_account_login_account_provider_shape_round_corners);

            // The shape resource must load as a GradientDrawable or this cast throws; mutate gives
            // this row its own drawable state, so setting the color does not tint other rows that
            // loaded the same resource.
            final GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(itemView.getContext(), R.drawable.dalrera_account_login_account_provider_shape_round_corners);
            if (drawable != null) {
                drawable.mutate();
                drawable.setColor(ContextCompat.getColor(itemView.getContext(), accountProvider.getButtonBackgroundColorResId()));
            }
            // This tinted drawable replaces the background set from the resource just above; if
            // the drawable could not be loaded the row ends up with no background.
            ViewCompat.setBackground(itemView, drawable);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // accountProvider is null until the first bind, so a click before that does nothing,
            // as does any click without a listener.
            if (listener != null && accountProvider != null) {
                listener.onAccountProviderClicked(accountProvider);
            }
        }

        public void unbind() {
            itemView.setOnClickListener(null);
        }
    }
}
