/*
 * Wraps one Discount as a price row: its description and amount are copied as given, and
 * OttHelper.parseDuration turns its duration into a Duration.
 */
package com.welvelia.android.selfcare.ott.helpers.basket;

import android.support.annotation.NonNull;

import app.ott.sdk.util.OttHelper;
import com.welvelia.android.selfcare.ott.ws.ott.common.Discount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceLine {

    private static final Logger LOGGER = LoggerFactory.getLogger(PriceLine.class);

    private String description;

    private Duration duration;

    private Double amount;

    public PriceLine(@NonNull Discount discount) {
        this.description = discount.getDescription();
        this.amount = discount.getAmount();
        this.duration = OttHelper.parseDuration(discount.getDuration());
    }

    public Double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public Duration getDuration() {
        return duration;
    }


    @Override
    public String toString() {
        // Needs a non-null duration, since it reads both its periodicity and its occurrence count.
        return PriceLine.class.getSimpleName() + "={"
                + "mDescription=" + description
                + ", mDuration.periodicity=" + duration.getPeriodicity()
                + ", mAmount=" + amount
                + ", mDuration.occurence=" + duration.getOccurence()
                + ", }";
    }
}
