/*
 * Shows a swipeable tutorial: a pager of page fragments fed by the view model's tutorial list, a
 * dot stepper that follows the current page, and close and start buttons whose clicks go to the
 * hosting activity. onAttach checks that the activity implements TutorialActionListener and builds
 * the adapter. onViewCreated looks up the views. onActivityCreated then reads the arguments, wires
 * the listeners, sets the adapter and observes the list, so it needs both views and adapter to
 * exist already. Each list update resizes the stepper, picks the visible button and reloads the
 * adapter, and onDestroyView undoes the wiring.
 */
package com.dalrera.android.services.core.sfr.ui.tutorial;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dalrera.android.services.common.ui.widget.DalreraDotStepperView;
import com.dalrera.android.services.core.sfr.api.data.Tutorial;
import com.dalrera.android.services.core.sfr.ui.tutorial.c.TutorialActionListener;
import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends Fragment {

    /**
     * Argument keys written by create and read in onActivityCreated, so the two methods must use
     * the same constants.
     */
    private static final String ARG_BACKGROUND = "bki_br";
    private static final String ARG_MANDATORY = "bkb_ps";

    private static final Logger LOG = LoggerFactory.getLogger(TutorialFragment.class);

    private TutorialViewModel viewModel;

    @Nullable
    private TutorialActionListener listener;

    /**
     * Built in onAttach, which runs before onActivityCreated hands it to the pager and before the
     * tutorials observer feeds it.
     */
    private TutorialPagerAdapter pagerAdapter = null;

    private ViewPager.OnPageChangeListener pageListener;

    private ViewPager viewPager;
    private DalreraDotStepperView stepper;
    private ImageView background;
    private ImageView closeButton;
    private Button startButton;

    /**
     * Read from the arguments; when false the start button gets the close text, and the value is
     * passed unchanged to the listener on every click.
     */
    private boolean mandatory = false;

    /**
     * No background override (0) and not mandatory.
     */
    public static TutorialFragment newInstance() {
        return create(0, false);
    }

    public TutorialFragment() { }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so getTutorials here and in onDestroyView returns the same
        // cached LiveData.
        viewModel = ViewModelProviders.of(this).get(TutorialViewModel.class);

        LiveData<List<Tutorial>> tutorialsLiveData = viewModel.getTutorials(requireContext());
        tutorialsLiveData.observe(this, tutorialsObserver);

        Bundle args = getArguments();
        if (args != null) {
            // 0 means no resource; create only stores the key when non-zero, so a missing key
            // falls back to 0 and the layout's own background stays.
            int res = args.getInt(ARG_BACKGROUND, 0);
            if (res != 0) {
                background.setImageResource(res);
            }
            mandatory = args.getBoolean(ARG_MANDATORY, false);
        }

        if (!mandatory) {
            startButton.setText(R.string.dalrera_core_sfr_ui_tutorial_close);
        }

        closeButton.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);

        viewPager.setAdapter(pagerAdapter);

        // The last page shows the start button and every other page shows close; for example, with
        // 3 tutorials, count - 1 = 2, so position 2 shows start and positions 0 and 1 show close.
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                stepper.setPage(position);

                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null && adapter.getCount() - 1 == position) {
                    closeButton.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        };

        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any hosting activity must implement TutorialActionListener, otherwise attaching throws
        // IllegalArgumentException.
        if (context instanceof TutorialActionListener) {
            listener = (TutorialActionListener) context;
        } else {
            throw new IllegalArgumentException("Activity should implements " + TutorialActionListener.class.getName());
        }
        // Uses the child fragment manager so the page fragments are nested inside this fragment.
        pagerAdapter = new TutorialPagerAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dalrera_core_sfr_ui_tutorial, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter and listeners before the view hierarchy is dropped, so pager and
        // buttons no longer point back at this fragment.
        viewPager.setAdapter(null);

        closeButton.setOnClickListener(null);
        startButton.setOnClickListener(null);

        viewPager.removeOnPageChangeListener(pageListener);

        // Removes the observer from the same cached LiveData observed in onActivityCreated; this
        // step is skipped when the fragment has no context.
        Context context = getContext();
        if (context != null) {
            viewModel.getTutorials(context).removeObserver(tutorialsObserver);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.dalrera_core_sfr_ui_tutorial_viewpager);
        background = view.findViewById(R.id.dalrera_core_sfr_ui_tutorial_background);
        stepper = view.findViewById(R.id.dalrera_core_sfr_ui_tutorial_stepper);

        closeButton = view.findViewById(R.id.dalrera_core_sfr_ui_tutorial_close);
        startButton = view.findViewById(R.id.dalrera_core_sfr_ui_tutorial_start);

    }

    /**
     * A background of 0 is left out of the arguments, while the mandatory flag is always stored.
     */
    public static TutorialFragment create(@DrawableRes int background, boolean mandatory) {
        TutorialFragment fragment = new TutorialFragment();

        Bundle args = new Bundle();
        if (background != 0) {
            args.putInt(ARG_BACKGROUND, background);
        }
        args.putBoolean(ARG_MANDATORY, mandatory);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null list counts as 0 and is passed on, and setTutorials turns it into an empty list. With
     * 0 or 1 tutorials the only page is also the last, so start is shown at once; with 2 or more,
     * close shows until onPageSelected reaches the end.
     */
    private Observer<List<Tutorial>> tutorialsObserver = new Observer<List<Tutorial>>() {
        @Override
        public void onChanged(@Nullable List<Tutorial> tutorials) {
            int count = 0;
            if (tutorials != null) {
                count = tutorials.size();
            }

            stepper.setMaxCount(count);

            if (count <= 1) {
                closeButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
            }

            pagerAdapter.setTutorials(tutorials);
            pagerAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The start flag is true only for the start button's id, and any other view such as the close
     * button gives false; clicks are dropped while no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (listener != null) {
                listener.onTutorialAction(id == R.id.dalrera_core_sfr_ui_tutorial_start, mandatory);
            }
        }
    };

    /**
     * Creates a new TutorialPageFragment for each position from the current list; the state
     * adapter keeps only the saved state of pages that are off screen.
     */
    protected static class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        private static final Logger LOG = LoggerFactory.getLogger(TutorialPagerAdapter.class);

        private List<Tutorial> tutorials = new ArrayList<>();

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the given list itself, not a copy; null becomes an empty list, so getCount returns
         * 0 instead of throwing.
         */
        public void setTutorials(@Nullable List<Tutorial> tutorials) {
            if (tutorials != null) {
                this.tutorials = tutorials;
            } else {
                this.tutorials = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return tutorials.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions 0 to getCount() - 1, so get(position) stays within
            // the list.
            return TutorialPageFragment.create(tutorials.get(position));
        }

    }
}
