/*
 * Shows login links in a RecyclerView, one text row per link, and reports taps to an optional
 * LoginLinkListener. The constructor copies the given links into the adapter's own list, so later
 * changes to the caller's list are not shown. Binding sets each row's label and click listener,
 * and recycling a row clears that listener again.
 */
package account.login.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;
import account.login.listener.LoginLinkListener;

import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that handles a list of links
 */
public class LoginLinkAdapter extends RecyclerView.Adapter<LoginLinkAdapter.LoginLinkViewHolder> {

    @SuppressWarnings("unused")
    private static final Logger logger = LoggerFactory.getLogger(LoginLinkAdapter.class);

    @NonNull
    private final ArrayList<LoginAccountProvider.LoginLink> links = new ArrayList<>();

    @Nullable
    private LoginLinkListener listener;

    /**
     * A null links list gives an adapter with zero rows. A null listener makes every tap do
     * nothing.
     */
    public LoginLinkAdapter(@Nullable List<LoginAccountProvider.LoginLink> links, @Nullable LoginLinkListener listener) {
        if (links != null) {
            this.links.addAll(links);
        }

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public void onViewRecycled(@NonNull LoginLinkViewHolder holder) {
        super.onViewRecycled(holder);

        // Removes the click listener so a recycled row cannot report its previous link before bind
        // attaches a new listener.
        holder.linkView.setOnClickListener(null);
    }

    @NonNull
    @Override
    public LoginLinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoginLinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dalrera_account_login_link_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LoginLinkViewHolder holder, int position) {
        holder.bind(links.get(position));
    }

    public class LoginLinkViewHolder extends RecyclerView.ViewHolder {

        @SuppressWarnings("unused")
        private final Logger logger = LoggerFactory.getLogger(LoginLinkViewHolder.class);

        private LoginAccountProvider.LoginLink link;

        private TextView linkView;

        public LoginLinkViewHolder(View itemView) {
            super(itemView);

            linkView = itemView.findViewById(R.id.dalrera_account_login_link_item);
        }

        public void bind(@NonNull LoginAccountProvider.LoginLink link) {
            this.link = link;

            linkView.setText(this.link.linkRes);

            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's link at click time rather than a copy captured at bind
                    // time. It checks the listener on every tap because it may be null.
                    if (LoginLinkViewHolder.this.link != null && LoginLinkAdapter.this.listener != null) {
                        LoginLinkAdapter.this.listener.onLinkSelected(LoginLinkViewHolder.this.link);
                    }
                }
            });
        }

    }
}
