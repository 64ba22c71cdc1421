/*
 * Describes a catalog product with eight text fields: identifiers, names, a description and two
 * URLs. Callers fill it through the nested builder, whose setters write into a single shared
 * instance returned by build(). For Parcel transport, writeToParcel writes all eight strings in a
 * fixed order. The protected Parcel constructor reads them back in that same order, and CREATOR
 * exposes that constructor to Android.
 */
package com.welvelia.android.selfcare.ott.model.ott;

import android.os.Parcel;
import android.os.Parcelable;

import app.ott.ws.builder.Builder;

import java.io.Serializable;

public class OttProduct implements Serializable, Parcelable {

    private String catalogId;
    private String serviceId;
    private String productId;
    private String serviceName;
    private String productName;
    private String description;
    private String imageUrl;
    private String cguUrl;

    public OttProduct() {
    }

    public static OttProductBuilder builder() {
        return new OttProductBuilder();
    }

    /**
     * The builder edits the given product directly rather than a copy.
     */
    public static OttProductBuilder toBuilder(OttProduct product) {
        return new OttProductBuilder(product);
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getCguUrl() {
        return cguUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String toString() {
        // Prints only five of the eight fields; catalogId, serviceName and cguUrl are left out.
        return OttProduct.class.getSimpleName() + "={" +
            "serviceId=" + serviceId + ", "
            + "productId=" + productId + ", "
            + "productName=" + productName + ", "
            + "description=" + description + ", "
            + "imageUrl=" + imageUrl + ", "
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
        // The write order here (catalogId, serviceId, productId, serviceName, productName,
        // description, imageUrl, cguUrl) must match the reads in the Parcel constructor exactly.
        // Adding, removing or swapping a field on only one side shifts every later value into the
        // wrong field. Null strings are allowed; Parcel.readString returns them as null.
        dest.writeString(this.catalogId);
        dest.writeString(this.serviceId);
        dest.writeString(this.productId);
        dest.writeString(this.serviceName);
        dest.writeString(this.productName);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.cguUrl);
    }

    /**
     * Reads in exactly the writeToParcel order; see the sequence there.
     */
    protected OttProduct(Parcel in) {
        this.catalogId = in.readString();
        this.serviceId = in.readString();
        this.productId = in.readString();
        this.serviceName = in.readString();
        this.productName = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.cguUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR to turn a Parcel back into an OttProduct.
     */
    public static final Creator<OttProduct> CREATOR = new Creator<OttProduct>() {
        @Override
        public OttProduct createFromParcel(Parcel source) {
            return new OttProduct(source);
        }

        @Override
        public OttProduct[] newArray(int size) {
            return new OttProduct[size];
        }
    };

    public static class OttProductBuilder implements Builder<OttProduct> {

        /**
         * One instance is shared between the builder and whatever build() returned, so later
         * setter calls still change it.
         */
        private OttProduct product;

        protected OttProductBuilder() {
            this.product = new OttProduct();
        }

        protected OttProductBuilder(OttProduct product) {
            this.product = product;
        }

        public OttProductBuilder setCatalogId(String catalogId) {
            this.product.catalogId = catalogId;
            return this;
        }

        public OttProductBuilder setCguUrl(String cguUrl) {
            this.product.cguUrl = cguUrl;
            return this;
        }

        public OttProductBuilder setDescription(String description) {
            this.product.description = description;
            return this;
        }

        public OttProductBuilder setImageUrl(String imageUrl) {
            this.product.imageUrl = imageUrl;
            return this;
        }

        public OttProductBuilder setProductId(String productId) {
            this.product.productId = productId;
            return this;
        }

        public OttProductBuilder setProductName(String productName) {
            this.product.productName = productName;
            return this;
        }

        public OttProductBuilder setServiceId(String serviceId) {
            this.product.serviceId = serviceId;
            return this;
        }

        public OttProductBuilder setServiceName(String serviceName) {
            this.product.serviceName = serviceName;
            return this;
        }

        @Override
        public OttProduct build() {
            return this.product;
        }

        @Override
        public boolean isInitialized() {
            // Always true, since every field is optional and may stay null.
            return true;
        }
    }

}
