/*
 * Pairs a product with a voucher so both can move together, either by Java serialization or
 * through an Android Parcel. Both parts are parcelled with writeSerializable, so their own
 * writeToParcel methods are bypassed here and their serializable form is used instead.
 * Construction follows the same builder pattern as the other model classes: build() hands back the
 * builder's own instance.
 */
package com.welvelia.android.selfcare.ott.model.ott;

import android.os.Parcel;
import android.os.Parcelable;

import app.ott.ws.builder.Builder;

import java.io.Serializable;

public class OttOffer implements Serializable, Parcelable {

    private OttProduct ottProduct;
    private OttVoucher ottVoucher;

    public OttOffer() {
    }

    public static OttOfferBuilder builder() {
        return new OttOfferBuilder();
    }

    public static OttOfferBuilder toBuilder(OttOffer offer) {
        return new OttOfferBuilder(offer);
    }

    public OttProduct getProduct() {
        return ottProduct;
    }

    public OttVoucher getVoucher() {
        return ottVoucher;
    }

    @Override
    public String toString() {
        // Null-safe for both parts: when the product or voucher is absent, its fields print as the
        // text "null" instead of throwing.
        return OttOffer.class.getSimpleName() + "={" +
            "serviceId=" + ((ottProduct != null) ? ottProduct.getServiceId() : "null") + ", "
            + "productId=" + ((ottProduct != null) ? ottProduct.getProductId() : "null") + ", "
            + "productName=" + ((ottProduct != null) ? ottProduct.getProductName() : "null") + ", "
            + "promoCode=" + ((ottVoucher != null) ? ottVoucher.getVoucherOrPromoCode() : "null") + ", "
            + "promoDescription=" + ((ottVoucher != null) ? ottVoucher.getDescription() : "null") + ", "
            + "}";
    }

    //////////////////////
    // --- Parcelable --//
    //////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The product is written first and the voucher second, and the Parcel constructor must
        // read them in that same order. A null part goes through writeSerializable and comes back
        // as null from readSerializable.
        dest.writeSerializable(this.ottProduct);
        dest.writeSerializable(this.ottVoucher);
    }

    /**
     * Reads in the order writeToParcel wrote. The casts assume the stream holds exactly an
     * OttProduct and then an OttVoucher; any other type would throw ClassCastException.
     */
    protected OttOffer(Parcel in) {
        this.ottProduct = (OttProduct) in.readSerializable();
        this.ottVoucher = (OttVoucher) in.readSerializable();
    }

    /**
     * Android finds this static CREATOR by name to rebuild offers, and arrays of offers, from a
     * Parcel.
     */
    public static final Creator<OttOffer> CREATOR = new Creator<OttOffer>() {
        @Override
        public OttOffer createFromParcel(Parcel source) {
            return new OttOffer(source);
        }

        @Override
        public OttOffer[] newArray(int size) {
            return new OttOffer[size];
        }
    };

    public static class OttOfferBuilder implements Builder<OttOffer> {

        private OttOffer offer;

        protected OttOfferBuilder() {
            this.offer = new OttOffer();
        }

        protected OttOfferBuilder(OttOffer offer) {
            this.offer = offer;
        }

        /**
         * Same as OttOffer.builder(); from() likewise matches toBuilder() and edits the given
         * offer in place.
         */
        public static OttOfferBuilder create() {
            return new OttOfferBuilder();
        }

        public static OttOfferBuilder from(OttOffer offer) {
            return new OttOfferBuilder(offer);
        }

        public OttOfferBuilder setProduct(OttProduct product) {
            this.offer.ottProduct = product;
            return this;
        }

        public OttOfferBuilder setVoucher(OttVoucher voucher) {
            this.offer.ottVoucher = voucher;
            return this;
        }

        @Override
        public OttOffer build() {
            return this.offer;
        }

        @Override
        public boolean isInitialized() {
            // Always true: both product and voucher may be left null.
            return true;
        }
    }

}
