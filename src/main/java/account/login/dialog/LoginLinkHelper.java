package account.login.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import account.login.adapter.LoginLinkAdapter;
import account.login.listener.LoginLinkListener;

import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that helps a {@link Fragment} to display {@link com.dalrera.android.services.account.ui.model.LoginAccountProvider.LoginLink}
 * and show easily in a Dialog links to the user.
 */
public class LoginLinkHelper {

    @SuppressWarnings("unused")
    private static final Logger logger = LoggerFactory.getLogger(LoginLinkHelper.class);


    /**
     * Bind a view with a list of {@link com.dalrera.android.services.account.ui.model.LoginAccountProvider.LoginLink}
     * if links size is 1 then the link is directly affected to the bindView
     * otherwise it opens a new Dialog with all links
     *
     * @param fragment The fragment that will manage the event
     * @param bindView The view to bind to
     * @param links    The links associated with the view
     */
    public static void bindLoginLinks(@NonNull final Fragment fragment, @NonNull TextView bindView, @NonNull final List<LoginAccountProvider.LoginLink> links) {
        // INVISIBLE, not GONE, so the view keeps its space in the layout when there are no links.
        if (links.isEmpty()) {
            bindView.setVisibility(View.INVISIBLE);
        } else {
            bindView.setVisibility(View.VISIBLE);

            // With a single link the view shows that link's text and reports it straight away,
            // without a dialog.
            if (links.size() == 1) {
                final LoginAccountProvider.LoginLink link = links.get(0);

                bindView.setText(link.linkRes);
                bindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are reported only when the fragment itself implements
                        // LoginLinkListener; otherwise they are silently ignored.
                        if (fragment instanceof LoginLinkListener) {
                            ((LoginLinkListener)fragment).onLinkSelected(link);
                        }
                    }
                });

            } else {

                // With two or more links the view keeps its own text, and a tap opens a bottom
                // sheet listing every link.
                bindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginLinkDialog dialog = LoginLinkDialog.newInstance(links);
                        // The target fragment is how the dialog hands the chosen link back, since
                        // the dialog only gets its links through its arguments.
                        dialog.setTargetFragment(fragment, 0);

                        // Without a fragment manager, for example when the fragment is detached,
                        // the tap shows nothing.
                        if (fragment.getFragmentManager() != null) {
                            dialog.show(fragment.getFragmentManager(), "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Dialog displayed by the helper, do not use it directly
     */
    public static class LoginLinkDialog extends BottomSheetDialogFragment {

        /// Arguments key
        private static String linksKey = "ld_bkp_lll";

        /**
         * Links are stored in the arguments as a parcelable list, so they survive the dialog being
         * recreated.
         */
        public static LoginLinkDialog newInstance(@NonNull List<LoginAccountProvider.LoginLink> links) {
            LoginLinkDialog dialog = new LoginLinkDialog();

            Bundle args = new Bundle();
            args.putParcelableArrayList(linksKey, new ArrayList<>(links));

            dialog.setArguments(args);

            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);

            RecyclerView recyclerView = new RecyclerView(getContext(), null);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            ArrayList<LoginAccountProvider.LoginLink> links = null;
            Bundle args = getArguments();
            if (args != null) {
                links = args.getParcelableArrayList(linksKey);
            }

            // Missing arguments give an empty list rather than a crash.
            if (links == null) {
                links = new ArrayList<>();
            }

            recyclerView.setAdapter(new LoginLinkAdapter(links, new LoginLinkListener() {
                @Override
                public void onLinkSelected(@NonNull LoginAccountProvider.LoginLink link) {
                    Fragment fragment = getTargetFragment();

                    if (fragment instanceof LoginLinkListener) {
                        ((LoginLinkListener)fragment).onLinkSelected(link);
                    }

                    // The dialog closes after any selection, even when no target listener receives
                    // it.
                    dismiss();
                }
            }));

            dialog.setContentView(recyclerView);

            return dialog;
        }

    }
}
