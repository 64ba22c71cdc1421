/*
 * A flat summary of a purchase. Its public, mutable fields are read and written directly, with no
 * builder or accessors. The amounts are held as ready-made display text rather than numbers, so no
 * arithmetic happens here. It is only Serializable, not Parcelable.
 */
package com.welvelia.android.selfcare.ott.model.ott;

import java.io.Serializable;

public class OttSummary implements Serializable {

    public String catalogId;
    public String serviceId;
    public String productId;
    public String productName;
    public String productDescription;

    public String productInitialAmountText;

    public String discountName;
    public String discountAmountText;

    public String promoName;
    public String promoAmountText;

    public String totalTodayAmountText;

    public String nextPaymentText;
    public String nextPaymentAmountText;

    public String cguUrl;

    @Override
    public String toString() {
        // Every field except productDescription is printed; a trailing ", " remains before the
        // closing brace.
        return OttSummary.class.getSimpleName() + "={"
            + "catalogId=" + catalogId + ", "
            + "serviceId=" + serviceId + ", "
            + "productId=" + productId + ", "
            + "productName=" + productName + ", "
            + "productInitialAmountText=" + productInitialAmountText + ", "
            + "discountName=" + discountName + ", "
            + "discountAmountText=" + discountAmountText + ", "
            + "promoName=" + promoName + ", "
            + "promoAmountText=" + promoAmountText + ", "
            + "totalTodayAmountText=" + totalTodayAmountText + ", "
            + "nextPaymentText=" + nextPaymentText + ", "
            + "nextPaymentAmountText=" + nextPaymentAmountText + ", "
            + "cguUrl=" + cguUrl + ", "
            + "}";
    }


}
