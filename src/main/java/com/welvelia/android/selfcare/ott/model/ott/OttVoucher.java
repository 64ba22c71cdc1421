/*
 * Describes a voucher or promo code: its flags, an optional relative amount, a duration, a
 * validity window and the catalog, service and product it belongs to. The three query methods with
 * Javadoc each return one raw flag unchanged: requiresPayment returns validBillingStatus,
 * isIdentityRequired returns voucher, and isAccountCheckRequired returns used. writeToParcel and
 * the Parcel constructor share one field order. That order mixes plain strings, two nested
 * Parcelables, booleans packed as bytes and a nullable Double.
 */
package com.welvelia.android.selfcare.ott.model.ott;

import android.os.Parcel;
import android.os.Parcelable;

import app.ott.ws.builder.Builder;

import com.welvelia.android.selfcare.ott.helpers.basket.Duration;

import java.io.Serializable;

public class OttVoucher implements Serializable, Parcelable {

    private String voucherOrPromoCode;
    private boolean used;
    /**
     * Boxed Double, so it may be null; it is parcelled with writeValue/readValue so that null
     * survives the round trip.
     */
    private Double relativeAmount;
    private String description;
    /**
     * Parcelled with writeParcelable, so Duration is a Parcelable. When the voucher travels inside
     * an OttOffer, though, it goes through Java serialization, and so does this field.
     */
    private Duration duration;
    private OttValidity validity;
    private boolean voucher;
    private boolean validBillingStatus;
    private boolean autoUnsubscribe;
    private String serviceId;
    private String productId;
    private String catalogId;

    public OttVoucher() {
    }

    public static OttVoucherBuilder builder() {
        return new OttVoucherBuilder();
    }

    public static OttVoucherBuilder toBuilder(OttVoucher voucher) {
        return new OttVoucherBuilder(voucher);
    }

    public String getVoucherOrPromoCode() {
        return voucherOrPromoCode;
    }

    public boolean isUsed() {
        return used;
    }

    public Double getRelativeAmount() {
        return relativeAmount;
    }

    public String getDescription() {
        return description;
    }

    public Duration getDuration() {
        return duration;
    }

    public OttValidity getValidity() {
        return validity;
    }

    public boolean isVoucher() {
        return voucher;
    }

    public boolean isValidBillingStatus() {
        return validBillingStatus;
    }

    public boolean isAutoUnsubscribe() {
        return autoUnsubscribe;
    }

    public String getProductId() {
        return productId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    /**
     * The subscription bought with this voucher needs a valid billing (a payment card).
     */
    public boolean requiresPayment() {
        // Returns validBillingStatus as is, so it reflects only what setValidBillingStatus stored,
        // and is false by default.
        return validBillingStatus;
    }

    /**
     * A voucher code (as opposed to a promo code) is bound to the identity of its user.
     */
    public boolean isIdentityRequired() {
        return voucher;
    }

    /**
     * A voucher already used must be checked against the user's account before the basket goes on.
     */
    public boolean isAccountCheckRequired() {
        return used;
    }

    @Override
    public String toString() {
        // Leaves out duration, validity and the three identifiers.
        return OttVoucher.class.getSimpleName() + "={" +
            "voucherOrPromoCode=" + voucherOrPromoCode + ", "
            + "used=" + used + ", "
            + "description=" + description + ", "
            + "relativeAmount=" + relativeAmount + ", "
            + "voucher=" + voucher + ", "
            + "validBillingStatus=" + validBillingStatus + ", "
            + "autoUnsubscribe=" + autoUnsubscribe + ", "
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
        // Order: code, description, validity, duration, used, relativeAmount, voucher,
        // validBillingStatus, autoUnsubscribe, catalogId, serviceId, productId. The Parcel
        // constructor reads in exactly this order. The identifiers are written catalog, service,
        // product, which differs from their declaration order.
        dest.writeString(this.voucherOrPromoCode);
        dest.writeString(this.description);
        // writeParcelable accepts null for validity and duration; readParcelable then returns null
        // for them.
        dest.writeParcelable(this.validity, flags);
        dest.writeParcelable(this.duration, flags);
        // Each boolean takes one byte, 1 for true and 0 for false, and is read back as byte != 0.
        dest.writeByte(this.used ? (byte) 1 : (byte) 0);
        // writeValue records the value's type before the value, so both a Double and null can be
        // restored by readValue.
        dest.writeValue(this.relativeAmount);
        dest.writeByte(this.voucher ? (byte) 1 : (byte) 0);
        dest.writeByte(this.validBillingStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoUnsubscribe ? (byte) 1 : (byte) 0);
        dest.writeString(this.catalogId);
        dest.writeString(this.serviceId);
        dest.writeString(this.productId);
    }

    protected OttVoucher(Parcel in) {
        this.voucherOrPromoCode = in.readString();
        this.description = in.readString();
        // The class loader lets Android resolve OttValidity's CREATOR for the nested object.
        this.validity = in.readParcelable(OttValidity.class.getClassLoader());
        this.duration = in.readParcelable(Duration.class.getClassLoader());
        this.used = in.readByte() != 0;
        // readValue returns Object, so it is cast back; a null that was written comes back as
        // null.
        this.relativeAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.voucher = in.readByte() != 0;
        this.validBillingStatus = in.readByte() != 0;
        this.autoUnsubscribe = in.readByte() != 0;
        this.catalogId = in.readString();
        this.serviceId = in.readString();
        this.productId = in.readString();
    }

    public static final Creator<OttVoucher> CREATOR = new Creator<OttVoucher>() {
        @Override
        public OttVoucher createFromParcel(Parcel source) {
            return new OttVoucher(source);
        }

        @Override
        public OttVoucher[] newArray(int size) {
            return new OttVoucher[size];
        }
    };

    public static class OttVoucherBuilder implements Builder<OttVoucher> {

        /**
         * build() returns this same instance, so the builder and the built voucher are one object.
         */
        private OttVoucher voucher;

        protected OttVoucherBuilder() {
            this.voucher = new OttVoucher();
        }

        protected OttVoucherBuilder(OttVoucher voucher) {
            this.voucher = voucher;
        }

        public OttVoucherBuilder setVoucherOrPromoCode(String voucherOrPromoCode) {
            this.voucher.voucherOrPromoCode = voucherOrPromoCode;
            return this;
        }

        public OttVoucherBuilder setRelativeAmount(Double relativeAmount) {
            this.voucher.relativeAmount = relativeAmount;
            return this;
        }

        public OttVoucherBuilder setDescription(String description) {
            this.voucher.description = description;
            return this;
        }

        public OttVoucherBuilder setDuration(Duration duration) {
            this.voucher.duration = duration;
            return this;
        }

        public OttVoucherBuilder setValidity(OttValidity validity) {
            this.voucher.validity = validity;
            return this;
        }

        /**
         * Takes a Boolean but stores a primitive boolean, so passing null throws
         * NullPointerException on unboxing. The same applies to setValidBillingStatus, setUsed and
         * setAutoUnsubscribe.
         */
        public OttVoucherBuilder setVoucher(Boolean isVoucher) {
            this.voucher.voucher = isVoucher;
            return this;
        }

        public OttVoucherBuilder setValidBillingStatus(Boolean validBillingStatus) {
            this.voucher.validBillingStatus = validBillingStatus;
            return this;
        }

        public OttVoucherBuilder setUsed(Boolean used) {
            this.voucher.used = used;
            return this;
        }

        public OttVoucherBuilder setAutoUnsubscribe(Boolean autoUnsubscribe) {
            this.voucher.autoUnsubscribe = autoUnsubscribe;
            return this;
        }

        public OttVoucherBuilder setCatalogId(String catalogId) {
            this.voucher.catalogId = catalogId;
            return this;
        }

        public OttVoucherBuilder setServiceId(String serviceId) {
            this.voucher.serviceId = serviceId;
            return this;
        }

        public OttVoucherBuilder setProductId(String productId) {
            this.voucher.productId = productId;
            return this;
        }

        @Override
        public OttVoucher build() {
            return this.voucher;
        }

        @Override
        public boolean isInitialized() {
            // Always true: no field is checked before build().
            return true;
        }
    }

}
