/*
 * Shows a guide with one row per channel. Each channel list from the view model is filtered down
 * to channels and handed to ChannelGuideAdapter. A background task then fetches every channel's
 * programs for the next six hours and feeds them all to the adapter at once. Each new channel list
 * cancels pending tasks first, and onDestroyView cancels them too, so results for an old list or a
 * gone view are dropped. The fragment is also the adapter's GuideListener and a page of a
 * BrowseSupportFragment, which it tells when data is ready.
 */
package com.welvelia.androidtv.common.guide;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.liveplayer.ui.LiveViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * TV guide: one row of programs per channel, from now on. A click on a program is handed to the
 * activity, when it is a {@link ProgramListener}.
 */
public class GuideFragment extends Fragment implements ChannelGuideAdapter.GuideListener, BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * Time span of the programs loaded for each channel.
     */
    private static final long GUIDE_SPAN_MS = 6L * 60L * 60L * 1000L;

    /**
     * Implemented by the hosting activity to receive program clicks; onProgramClicked checks for
     * it with instanceof, so an activity without it ignores clicks.
     */
    public interface ProgramListener {
        void onProgramSelected(Channel channel, Program program);
    }

    /**
     * Lets a BrowseSupportFragment host this fragment; onChannelsChanged uses its host to signal
     * that data is ready.
     */
    private final BrowseSupportFragment.MainFragmentAdapter<GuideFragment> mainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter<>(this);

    private ChannelGuideAdapter adapter;
    private TextView emptyView;
    private LiveViewModel viewModel;
    /**
     * Pending program loads. Each task removes itself in onPostExecute and cancelTasks empties the
     * list; both run on the main thread, as does the LiveData observer that fills it.
     */
    private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<>();

    private final Observer<List<Content>> channelsObserver = new Observer<List<Content>>() {
        @Override
        public void onChanged(@Nullable List<Content> contents) {
            // Cancels earlier loads so their results, built for an older channel list, never reach
            // the adapter after this one.
            cancelTasks();
            final List<Channel> channels = new ArrayList<>();
            if (contents != null) {
                for (Content content : contents) {
                    // Non-channel contents are skipped, and a null list yields no channels.
                    if (content instanceof Channel) {
                        channels.add((Channel) content);
                    }
                }
            }
            adapter.setChannels(channels);
            // False makes the empty view visible; only a later call with true hides it again.
            onChannelsChanged(false);
            // The window starts now and spans GUIDE_SPAN_MS, 21,600,000 ms: a call at 20:00 loads
            // 20:00 to 02:00.
            final long start = getCurrentTime();
            loadPrograms(channels, start, start + GUIDE_SPAN_MS);
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The empty text is added after the list, so it draws on top of it.
        final FrameLayout root = new FrameLayout(getContext());
        final RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new ChannelGuideAdapter(this, this);
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView);
        emptyView = new TextView(getContext());
        emptyView.setText(R.string.guide_no_programs);
        root.addView(emptyView);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(LiveViewModel.class);
        // The adapter and empty view exist by now, since onCreateView built them, and the observer
        // uses the adapter on every change.
        viewModel.getChannelList().observe(this, channelsObserver);
    }

    @Override
    public void onDestroyView() {
        // Stops pending loads before the view goes, so their results cannot reach an adapter whose
        // list is gone.
        cancelTasks();
        super.onDestroyView();
    }

    private void cancelTasks() {
        for (AsyncTask<?, ?, ?> task : tasks) {
            // cancel(false) does not interrupt a running doInBackground; it only keeps
            // onPostExecute from being called.
            task.cancel(false);
        }
        tasks.clear();
    }

    /**
     * Loads the programs of all channels in one task and hands them to the adapter together, so the
     * rows are laid out at once from the first channel: a row inserted after a layout, above the
     * top one, would stay above the screen.
     */
    private void loadPrograms(final List<Channel> channels, final long start, final long end) {
        final AsyncTask<Void, Void, List<List<Program>>> task = new AsyncTask<Void, Void, List<List<Program>>>() {
            @Override
            protected List<List<Program>> doInBackground(Void... params) {
                final List<List<Program>> programs = new ArrayList<>();
                for (Channel channel : channels) {
                    // Runs off the main thread; one list per channel in the same order, so index i
                    // matches channels.get(i) in onPostExecute.
                    programs.add(viewModel.getProgramsInRange(channel, start, end).getPrograms());
                }
                return programs;
            }

            @Override
            protected void onPostExecute(List<List<Program>> programs) {
                tasks.remove(this);
                // Results are dropped when the fragment is no longer attached to an activity.
                if (isAdded()) {
                    for (int i = 0; i < channels.size(); i++) {
                        adapter.updateChannelPrograms(channels.get(i), programs.get(i));
                    }
                }
            }
        };
        tasks.add(task);
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onProgramClicked(Channel channel, Program program) {
        // instanceof is false for a null activity, so a click after detach is ignored.
        if (getActivity() instanceof ProgramListener) {
            ((ProgramListener) getActivity()).onProgramSelected(channel, program);
        }
    }

    @Override
    public void onProgramFocused(Program program) {
    }

    @Override
    public void onProgramFocusChanged(Program program, Channel channel, boolean hasFocus) {
    }

    @Override
    public void onChannelsChanged(boolean changes) {
        if (emptyView != null) {
            // True hides the empty text and false shows it; the null check covers calls before
            // onCreateView has built it.
            emptyView.setVisibility(changes ? View.GONE : View.VISIBLE);
        }
        // Without a host, as when shown outside a BrowseSupportFragment, no ready signal is sent.
        if (mainFragmentAdapter.getFragmentHost() != null) {
            mainFragmentAdapter.getFragmentHost().notifyDataReady(mainFragmentAdapter);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onRightBoundary(Channel channel) {
        return false;
    }

    @Override
    public long getCurrentTime() {
        // Wall-clock time; it also sets the start of each guide window the observer loads.
        return System.currentTimeMillis();
    }

    @Override
    public boolean onLeftBoundary(Channel channel) {
        return false;
    }

    @Override
    public boolean isCurrentChannel(Channel channel) {
        // Every channel is reported as not current.
        return false;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }
}
