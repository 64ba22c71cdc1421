/*
 * Fragment showing the application list from ApplicationViewModel, under a header built from its
 * arguments. onAttach creates the adapter and onViewCreated wires up the header and RecyclerView.
 * onActivityCreated then gets the view model, fills the header and starts observing the LiveData,
 * and onDestroyView detaches both. A click launches the app if it can be launched, and otherwise
 * opens its download URI. Either path reports a user-action event only when the activity starts.
 */
package com.dalrera.android.services.core.sfr.ui.application;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.view.ViewUtils;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.Trigger;
import com.dalrera.android.services.core.sfr.api.data.Application;

import core.sfr.CoreServices;
import lib.base.platform.modules.core.main.res.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ApplicationFragment extends Fragment implements ApplicationAdapter.OnApplicationClickListener {

    /**
     * Key under which newInstance and createArguments store the header text.
     */
    private static final String ARG_HEADER = "bks_bn";

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationFragment.class);

    protected ApplicationAdapter adapter = null;

    private RecyclerView recyclerView;
    private ApplicationViewModel viewModel;
    private TextView headerView;

    public static ApplicationFragment newInstance(@NonNull String header) {
        ApplicationFragment fragment = new ApplicationFragment();

        Bundle args = new Bundle();
        args.putString(ARG_HEADER, header);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the same arguments as newInstance for callers that create the fragment themselves.
     */
    public static Bundle createArguments(@NonNull String header){
        Bundle args = new Bundle();
        args.putString(ARG_HEADER, header);
        return args;
    }

    /**
     * Every emission replaces the whole list and redraws it. adapter is already set because
     * onAttach runs before observation starts.
     */
    protected Observer<List<Application>> applicationsObserver = new Observer<List<Application>>() {
        @Override
        public void onChanged(@Nullable List<Application> applications) {
            adapter.setApplications(applications);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onApplicationClick(@NonNull Application application) {

        Activity activity = getActivity();
        // A detached fragment has no activity to start anything from, so the click is ignored.
        if (activity == null) {
            return;
        }

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry. In that case control falls through to the download path.
        Intent launch = getActivity().getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (launch != null) {
            try {
                // A trigger bundle naming this host package as its source is attached under
                // "t_bkb_t".
                launch.putExtra("t_bkb_t", new Trigger.TriggerBuilder(7).withSource(activity.getPackageName()).build().toBundle());
                activity.startActivity(launch);
                CoreServices.getInstance().getEventListener().onEvent(Event.builder().setUserActionType().setKey(getString(R.string.dalrera_core_sfr_ui_tag_application_open)).setValue(application.getPackageName()).build());
                // Returning here stops a successful launch from also opening the download page.
                return;
            } catch (ActivityNotFoundException ex) {

            }
        }

        // Reached when there is no launch intent or the launch threw ActivityNotFoundException.
        Intent playStore = new Intent(Intent.ACTION_VIEW, application.downloadUri);
        try {
            activity.startActivity(playStore);
            CoreServices.getInstance().getEventListener().onEvent(Event.builder().setUserActionType().setKey(getString(R.string.dalrera_core_sfr_ui_tag_application_download)).setValue(application.getPackageName()).build());
        } catch (ActivityNotFoundException ex) {

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the same view model and its cached LiveData survive
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);

        Bundle args = getArguments();
        String header = "";
        if (args != null) {
            header = args.getString(ARG_HEADER);
        }

        // A missing bundle or header becomes an empty string in the formatted header.
        headerView.setText(getString(R.string.dalrera_core_sfr_ui_application_header, header == null ? "" : header));

        // Observes with the fragment as owner. The observer is also removed explicitly in
        // onDestroyView.
        viewModel.getApplications().observe(this, applicationsObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new adapter is created on each attach, with this fragment as its click listener.
        adapter = new ApplicationAdapter(context, this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dalrera_core_sfr_ui_application, container, false);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Clearing the adapter releases the RecyclerView's hold on it once the view is destroyed.
        recyclerView.setAdapter(null);
        viewModel.getApplications().removeObserver(applicationsObserver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        headerView = view.findViewById(R.id.dalrera_core_sfr_ui_application_header);

        recyclerView = view.findViewById(R.id.dalrera_core_sfr_ui_application_list);
        ViewUtils.applyBottomPadding(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter exists here because onAttach always precedes onViewCreated.
        recyclerView.setAdapter(adapter);
    }
}
