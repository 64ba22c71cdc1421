/*
 * Abstract guided step base that swaps in a custom guidance layout and exposes that layout's views
 * to subclasses. onCreateGuidanceStylist supplies the layout, and onViewCreated looks up the
 * image, title, step title, description and error views into the fields. Subclasses then fill
 * those views through loadOfferImage, setStepTitle and showDescriptions. The fields stay null
 * until onViewCreated has run, so those methods must be called after it.
 */
package app.ott.purchase.androidtv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import com.welvelia.android.sfrplay.R;

public abstract class OfferGuidanceFragment extends ActionFragment {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(OfferGuidanceFragment.class);


    protected ImageView offerImageView;

    protected AppCompatTextView pictureDescriptionView;

    protected AppCompatTextView titleView;

    protected AppCompatTextView stepTitleView;

    protected AppCompatTextView littleDescriptionView;

    protected AppCompatTextView errorView;

    /**
     * Load a tv offer image into the UI.
     *
     * @param offerImageUrl the url of the offer image.
     */
    public void loadOfferImage(String offerImageUrl) {
        // A null or empty URL leaves the image view untouched, keeping whatever visibility the
        // layout gave it. Glide is given the application context, so the load is not bound to this
        // fragment's lifecycle.
        if (offerImageUrl != null && !offerImageUrl.isEmpty()) {
            // Load the offer image from the url and display it into the view
            com.bumptech.glide.Glide.with(offerImageView.getContext().getApplicationContext()).load(offerImageUrl).into(offerImageView);
            // Display the image
            offerImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets text only and leaves visibility as it is, unlike showDescriptions.
     */
    public void setStepTitle(String title, String description) {
        pictureDescriptionView.setText(description);
        stepTitleView.setText(title);
    }

    /**
     * Hides the step title and shows the main title and picture description in its place.
     */
    public void showDescriptions(String title, String description) {
        stepTitleView.setVisibility(View.GONE);
        pictureDescriptionView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        pictureDescriptionView.setText(description);
        titleView.setText(title);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        offerImageView = (ImageView) view.findViewById(R.id.image_offer);
        pictureDescriptionView = (AppCompatTextView) view.findViewById(R.id.description_picture);
        stepTitleView = (AppCompatTextView) view.findViewById(R.id.inapp_step_title);
        littleDescriptionView = (AppCompatTextView) view.findViewById(R.id.description_little);
        titleView = (AppCompatTextView) view.findViewById(R.id.inapp_title);
        errorView = (AppCompatTextView) view.findViewById(R.id.error);
    }


    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.androidtv_inapp_generic_guidance_fragment;
            }
        };
    }


}
