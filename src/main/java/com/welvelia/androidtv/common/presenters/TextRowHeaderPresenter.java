/*
 * Renders row headers as text or as a divider line. Each bound object must be a Row, and its
 * HeaderItem decides what shows. An SfrHeaderItem also controls focusability, dimmed alpha,
 * content description and whether only the divider shows; any other HeaderItem sets only the text.
 */
package com.welvelia.androidtv.common.presenters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.rows.SfrHeaderItem;

/**
 * Presenter for all header displaying as a pure text
 *
 */
public class TextRowHeaderPresenter extends RowHeaderPresenter {

    /**
     * Log
     */
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(TextRowHeaderPresenter.class);

    /**
     * Constructor
     */
    public TextRowHeaderPresenter() {
        super();
    }

    @Override @SuppressLint("InflateParams")
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        // The SuppressLint covers the null root: the layout params of the layout's root are not
        // applied at inflation.
        View v = LayoutInflater.from(context).inflate(R.layout.androidtv_section_item, null, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object obj) {
        // The cast throws ClassCastException for any object that is not a Row.
        Row rowHeader = (Row) obj;
        HeaderItem item = rowHeader.getHeaderItem();

        // With no header item nothing is changed, so a reused view keeps whatever its previous
        // bind set.
        if (item != null) {
            TextView textView = holder.view.findViewById(R.id.row_header);
            View divider = holder.view.findViewById(R.id.row_header_divider);

            if (item instanceof SfrHeaderItem) {

                SfrHeaderItem sfrHeader = (SfrHeaderItem) item;

                // Both focus flags follow the header, so a non-focusable header cannot take focus
                // by D-pad or by touch.
                holder.view.setFocusable(sfrHeader.isFocusable());
                holder.view.setFocusableInTouchMode(sfrHeader.isFocusable());

                // Divider headers hide the text with GONE, so the divider takes its place.
                if (sfrHeader.isDivider()) {
                    divider.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                } else {
                    final String headerTitle = sfrHeader.getMessage();
                    if (TextUtils.isEmpty(headerTitle)) {
                        // INVISIBLE rather than GONE keeps the text's space for an empty or null
                        // title.
                        textView.setVisibility(View.INVISIBLE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(headerTitle);
                    }

                    // Apply alpha
                    if (!sfrHeader.isFocusable()) {
                        // Non-focusable headers are drawn at the unselected header alpha;
                        // getFraction with a base of 1 returns the fraction unchanged.
                        holder.view.setAlpha(holder.view.getResources().getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1));
                    }

                    holder.view.setContentDescription(headerTitle);
                    divider.setVisibility(View.GONE);
                }

            } else {
                // Other header items take their text from getName(), with the same empty-title
                // rule; focus, alpha and divider are not changed.
                final String headerTitle = item.getName();
                if (TextUtils.isEmpty(headerTitle)) {
                    textView.setVisibility(View.INVISIBLE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(headerTitle);
                }
            }
        }

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        super.onUnbindViewHolder(viewHolder);
    }

}
