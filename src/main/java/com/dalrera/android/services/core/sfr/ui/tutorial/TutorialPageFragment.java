/*
 * Shows one tutorial page. The Tutorial arrives as a parcelable argument and is read in onCreate,
 * and onActivityCreated then observes its bitmap LiveData from the view model. Each non-null
 * bitmap is wrapped in a CrossfadeDrawable and shown in either the background view or the
 * foreground image view, depending on the tutorial's type. onDestroyView clears both images and
 * removes the observer.
 */
package com.dalrera.android.services.core.sfr.ui.tutorial;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.view.CrossfadeDrawable;
import com.dalrera.android.services.core.sfr.api.data.Tutorial;
import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TutorialPageFragment extends Fragment {

    private static final String ARG_TUTORIAL = "bkp_t";

    private static final Logger LOG = LoggerFactory.getLogger(TutorialPageFragment.class);

    private TutorialViewModel viewModel;

    /**
     * Stays null unless the fragment was built through create; getBitmap and the observer both use
     * it.
     */
    private Tutorial tutorial = null;

    protected ImageView imageView;
    protected ImageView backgroundView;

    public TutorialPageFragment() {
        super();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This view model is scoped to the page fragment, separately from the one held by
        // TutorialFragment.
        viewModel = ViewModelProviders.of(this).get(TutorialViewModel.class);

        LiveData<Bitmap> bitmapLiveData = viewModel.getBitmap(tutorial);
        bitmapLiveData.observe(this, bitmapObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // onCreate runs before onActivityCreated, so the tutorial is set before getBitmap is
            // asked for its picture.
            tutorial = args.getParcelable(ARG_TUTORIAL);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dalrera_core_sfr_ui_tutorial_page, container, false);

        backgroundView = v.findViewById(R.id.dalrera_core_sfr_ui_tutorial_page_bg);
        imageView = v.findViewById(R.id.dalrera_core_sfr_ui_tutorial_page_image);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the views' references to the loaded bitmaps once the view is destroyed.
        imageView.setImageBitmap(null);
        backgroundView.setImageBitmap(null);

        viewModel.getBitmap(tutorial).removeObserver(bitmapObserver);
    }

    /**
     * Stores the tutorial as a parcelable argument so it is restored along with the fragment.
     */
    public static TutorialPageFragment create(@NonNull Tutorial tutorial) {
        TutorialPageFragment fragment = new TutorialPageFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_TUTORIAL, tutorial);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null bitmap leaves both views unchanged. TYPE_BACKGROUND goes to the background view and
     * any other type goes to the foreground image view.
     */
    private Observer<Bitmap> bitmapObserver = new Observer<Bitmap>() {
        @Override
        public void onChanged(@Nullable Bitmap bitmap) {
            if (bitmap != null) {
                if (tutorial.getType() == Tutorial.TYPE_BACKGROUND) {
                    CrossfadeDrawable crossFadeDrawable = new CrossfadeDrawable(backgroundView.getContext(), bitmap, null, false);
                    backgroundView.setImageDrawable(crossFadeDrawable);
                } else {
                    CrossfadeDrawable crossFadeDrawable = new CrossfadeDrawable(imageView.getContext(), bitmap, null, false);
                    imageView.setImageDrawable(crossFadeDrawable);
                }
            }
        }
    };
}
