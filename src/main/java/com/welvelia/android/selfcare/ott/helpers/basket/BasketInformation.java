/*
 * Holds the ready-to-display basket summary for one offer: ids, product, discount, promo, today's
 * total, next payment and the CGU link. These are copied as text from an OttSummary, along with
 * flags saying which optional rows to show. It also implements Parcelable: writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. The getters only return stored values; nothing is recomputed after
 * construction.
 */
package com.welvelia.android.selfcare.ott.helpers.basket;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welvelia.android.selfcare.ott.model.ott.OttSummary;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.Subscription;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.DecimalFormat;

/**
 * Container of the basket summary information.
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class BasketInformation implements Parcelable {

    private static final Logger LOGGER = LoggerFactory.getLogger(BasketInformation.class);

    // The pattern "#.00€" always gives two decimals and a trailing euro sign, with no forced
    // leading zero: 60 becomes "60.00€" and 0.5 becomes ".50€". The separator follows the default
    // locale, so a French locale gives "60,00€".
    private static DecimalFormat priceFormat = new DecimalFormat("#.00€");
    // Not set by the summary constructor; it is only carried through the parcel, written and read
    // as a Serializable.
    protected Subscription mSubscription;

    // Catalog information
    protected String catalogId;
    protected String serviceId;
    protected String productId;

    // Product information
    protected String productName;
    // The summary constructor leaves the numeric fields productPrice, discountAmount, promoAmount
    // and totalPrice null, and also the two periodicities. Only their text counterparts are
    // filled; the numbers are only moved in and out of the parcel.
    protected Double productPrice;
    protected String productPriceDisplay;
    protected String productFrequence;
    // Neither constructor sets it and it is not written to the parcel.
    private Context mContext;

    // Discount information
    protected Duration.Periodicity discountPeriodicity;
    protected String discountName;
    protected Double discountAmount;
    protected String discountAmountDisplay;
    protected boolean showDiscount;
    protected boolean showPromoCodeInputField;

    // Promo information
    protected String promoName;
    protected Double promoAmount;
    protected String promoAmountDisplay;
    protected boolean showPromo;

    // Total
    protected Double totalPrice;
    protected String totalPriceDisplay;

    // Next payment
    protected Duration.Periodicity paymentPeriodicity;
    protected String nextPaymentDisplay;
    protected boolean showNextPayment;
    protected String nextPaymentAmount;
    protected String nextPaymentText;

    // CGU
    protected String cguLink;
    // Neither constructor assigns it and writeToParcel skips it, so it is null after construction
    // and after unparcelling.
    protected PriceLine mDiscountInformation;

    // Copies the display strings from the summary as they are, without formatting. promoCodeInput
    // only toggles the promo code entry field; showPromo depends on promoName alone.
    public BasketInformation(OttSummary summary, boolean promoCodeInput) {
        showPromo = false;

        catalogId = summary.catalogId;
        serviceId = summary.serviceId;
        productId = summary.productId;

        productName = summary.productName;
        productFrequence = summary.productDescription;

        productPriceDisplay = summary.productInitialAmountText;

        discountName = summary.discountName;
        discountAmountDisplay = summary.discountAmountText;
        // TextUtils.isEmpty is true for both null and "", so a missing or blank discount name
        // hides the discount row.
        showDiscount = !TextUtils.isEmpty(discountName);

        promoName = summary.promoName;
        promoAmountDisplay = summary.promoAmountText;
        showPromo = !TextUtils.isEmpty(promoName);
        showPromoCodeInputField = promoCodeInput;

        totalPriceDisplay = summary.totalTodayAmountText;

        // Joined with ": " by plain concatenation, so a null part appears as the text "null". For
        // example, text "Next payment" and amount "9.99€" give "Next payment: 9.99€".
        nextPaymentDisplay = summary.nextPaymentText + ": " + summary.nextPaymentAmountText;
        nextPaymentAmount = summary.nextPaymentAmountText;
        nextPaymentText = summary.nextPaymentText;
        showNextPayment = true;

        cguLink = summary.cguUrl;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getCguLink() {
        return cguLink;
    }

    public String getDiscountAmountDisplay() {
        return discountAmountDisplay;
    }

    public String getDiscountName() {
        return discountName;
    }

    public String getNextPaymentAmount() {
        return nextPaymentAmount;
    }

    public String getNextPaymentDisplay() {
        return nextPaymentDisplay;
    }

    public String getNextPaymentText() {
        return nextPaymentText;
    }

    public String getProductFrequence() {
        return productFrequence;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPriceDisplay() {
        return productPriceDisplay;
    }

    public String getPromoAmountDisplay() {
        return promoAmountDisplay;
    }

    public String getPromoName() {
        return promoName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTotalPriceDisplay() {
        return totalPriceDisplay;
    }

    public boolean isShowPromoCodeInputField() {
        return showPromoCodeInputField;
    }

    public boolean isShowDiscount() {
        return showDiscount;
    }

    public boolean isShowNextPayment() {
        return showNextPayment;
    }

    public boolean isShowPromo() {
        return showPromo;
    }

    @Override
    public String toString() {
        // Lists only the product, discount, promo and CGU fields; ids, totals and next-payment
        // values are left out of the log text.
        return BasketInformation.class.getSimpleName() + "={"
                + "productName=" + productName
                + ", productPriceDisplay=" + productPriceDisplay
                + ", discountName=" + discountName
                + ", discountAmountDisplay=" + discountAmountDisplay
                + ", showDiscount=" + showDiscount
                + ", promoName=" + promoName
                + ", promoAmountDisplay=" + promoAmountDisplay
                + ", showPromo=" + showPromo
                + ", cguLink=" + cguLink
                + ", }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; adding,
        // removing or reordering a field on one side only shifts every later value. Nullable
        // Doubles go through writeValue so that null survives. Booleans are stored as one byte
        // each, and periodicities as their ordinal, or -1 for null.
        dest.writeSerializable(this.mSubscription);
        dest.writeString(this.catalogId);
        dest.writeString(this.serviceId);
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeValue(this.productPrice);
        dest.writeString(this.productPriceDisplay);
        dest.writeString(this.productFrequence);
        dest.writeInt(this.discountPeriodicity == null ? -1 : this.discountPeriodicity.ordinal());
        dest.writeString(this.discountName);
        dest.writeValue(this.discountAmount);
        dest.writeString(this.discountAmountDisplay);
        dest.writeByte(this.showDiscount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showPromoCodeInputField ? (byte) 1 : (byte) 0);
        dest.writeString(this.promoName);
        dest.writeValue(this.promoAmount);
        dest.writeString(this.promoAmountDisplay);
        dest.writeByte(this.showPromo ? (byte) 1 : (byte) 0);
        dest.writeValue(this.totalPrice);
        dest.writeString(this.totalPriceDisplay);
        dest.writeInt(this.paymentPeriodicity == null ? -1 : this.paymentPeriodicity.ordinal());
        dest.writeString(this.nextPaymentDisplay);
        dest.writeString(this.nextPaymentAmount);
        dest.writeString(this.nextPaymentText);
        dest.writeByte(this.showNextPayment ? (byte) 1 : (byte) 0);
        dest.writeString(this.cguLink);
    }

    protected BasketInformation(Parcel in) {
        this.showPromo = false;
        this.mSubscription = (Subscription) in.readSerializable();
        this.catalogId = in.readString();
        this.serviceId = in.readString();
        this.productId = in.readString();
        this.productName = in.readString();
        this.productPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.productPriceDisplay = in.readString();
        this.productFrequence = in.readString();
        int tmpMDiscountPeriodicity = in.readInt();
        // The value indexes Periodicity.values(): -1 restores null, and any other value must be a
        // valid ordinal. Reordering or removing enum constants therefore changes or breaks what
        // previously written parcels decode to.
        this.discountPeriodicity = tmpMDiscountPeriodicity == -1 ? null : Duration.Periodicity.values()[tmpMDiscountPeriodicity];
        this.discountName = in.readString();
        this.discountAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.discountAmountDisplay = in.readString();
        this.showDiscount = in.readByte() != 0;
        this.showPromoCodeInputField = in.readByte() != 0;
        this.promoName = in.readString();
        this.promoAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.promoAmountDisplay = in.readString();
        this.showPromo = in.readByte() != 0;
        this.totalPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.totalPriceDisplay = in.readString();
        int tmpMPaymentPeriodicity = in.readInt();
        this.paymentPeriodicity = tmpMPaymentPeriodicity == -1 ? null : Duration.Periodicity.values()[tmpMPaymentPeriodicity];
        this.nextPaymentDisplay = in.readString();
        this.nextPaymentAmount = in.readString();
        this.nextPaymentText = in.readString();
        this.showNextPayment = in.readByte() != 0;
        this.cguLink = in.readString();
    }

    // Android uses this static CREATOR field to rebuild instances and arrays; createFromParcel
    // delegates to the protected Parcel constructor.
    public static final Creator<BasketInformation> CREATOR = new Creator<BasketInformation>() {
        @Override
        public BasketInformation createFromParcel(Parcel source) {
            return new BasketInformation(source);
        }

        @Override
        public BasketInformation[] newArray(int size) {
            return new BasketInformation[size];
        }
    };
}
