/*
 * Holds one subscription as Gson decodes it from JSON, and lets it move between Android components
 * either as a Parcelable or through Java serialization. Gson fills the sixteen fields through the
 * no-argument constructor and the annotated keys. writeToParcel and the Parcel constructor carry
 * the same sixteen fields in one fixed order and must be kept in step. getCguLink is the only
 * method that derives a value: it searches the links list for one relation.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.ws.ott.common.Link;
import com.welvelia.android.selfcare.ott.ws.ott.common.SubscriptionInformation;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.ProductInfo;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.SubscriptionMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Subscription model object.
 */
public class Subscription implements Serializable, Parcelable {

    /**
     * General information required.
     */
    @Expose
    @SerializedName("subscriptionInformation")
    private SubscriptionInformation subscriptionInformation;

    /**
     * Also held by SubscriptionOffer. The type must be Serializable, because writeToParcel passes
     * it to writeSerializable.
     */
    @Expose
    @SerializedName("subscriptionMetaData")
    private SubscriptionMetaData subscriptionMetaData;

    /**
     * Stays null when the JSON has no links key. After a trip through a Parcel it is never null,
     * because the Parcel constructor always creates a list.
     */
    @Expose
    @SerializedName("links")
    private List<Link> links = null;

    @Expose
    @SerializedName("productInformation")
    private ProductInfo productInformation;

    @Expose
    @SerializedName("catalogId")
    private String catalogId;

    @Expose
    @SerializedName("serviceId")
    private String serviceId;

    @Expose
    @SerializedName("productId")
    private String productId;

    @Expose
    @SerializedName("serviceName")
    private String serviceName;

    @Expose
    @SerializedName("productName")
    private String productName;

    @Expose
    @SerializedName("subscriptionStatus")
    private String subscriptionStatus;

    @Expose
    @SerializedName("subscriptionRealStatus")
    private String subscriptionRealStatus;

    @Expose
    @SerializedName("subscriptionId")
    private String subscriptionId;

    @Expose
    @SerializedName("idOTT")
    private String idOTT;

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Declaring the Parcel constructor removes the implicit default one, so this explicit
     * constructor is what still lets Gson and callers create an empty instance.
     */
    public Subscription() {
    }

    public void setSubscriptionInformation(SubscriptionInformation subscriptionInformation) {
        this.subscriptionInformation = subscriptionInformation;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setIdOTT(String idOTT) {
        this.idOTT = idOTT;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public ProductInfo getProductInformation() {
        return productInformation;
    }

    public String getProductName() {
        return productName;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public SubscriptionInformation getSubscriptionInformation() {
        return subscriptionInformation;
    }

    public SubscriptionMetaData getSubscriptionMetaData() {
        return subscriptionMetaData;
    }

    public String getSubscriptionRealStatus() {
        return subscriptionRealStatus;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionMetaData(SubscriptionMetaData subscriptionMetaData) {
        this.subscriptionMetaData = subscriptionMetaData;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the href of the first link, in list order, whose rel equals "cgu_link". Returns an
     * empty string when links is null, empty or has no such link. Example: for links with rels
     * "self" and then "cgu_link", the loop skips the first and returns the second link's href.
     */
    public String getCguLink() {
        // The null check keeps the loop from running on a subscription decoded without links. The
        // size check only skips an empty loop.
        if ((links != null) && (links.size() > 0)) {
            for (Link link : links) {
                if (link.getRel().equals("cgu_link")) {
                    return link.getHref();
                }
            }
        }

        // Callers get an empty string rather than null when there is no match, so they can test it
        // with isEmpty.
        return "";
    }

    public String getDescription() {
        return description;
    }

    public String getIdOTT() {
        return idOTT;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public String getProductId() {
        return productId;
    }

    public void setSubscriptionRealStatus(String subscriptionRealStatus) {
        this.subscriptionRealStatus = subscriptionRealStatus;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so there are no special content flags
        // to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores values by position, with no keys, so this order must match the reads in
        // the Parcel constructor exactly. Adding, removing or moving a field on one side only
        // would shift every later value. The four object fields go first, then twelve strings.
        dest.writeSerializable(subscriptionInformation);
        dest.writeSerializable(subscriptionMetaData);
        // writeList writes each element as a generic value, so every Link must be a type Parcel
        // can write, such as a Parcelable or a Serializable.
        dest.writeList(links);
        dest.writeSerializable(productInformation);

        // The twelve strings from here on are read back by readString in this same sequence,
        // starting with catalogId.
        dest.writeString(catalogId);
        dest.writeString(serviceId);
        dest.writeString(productId);
        dest.writeString(serviceName);
        dest.writeString(productName);
        dest.writeString(subscriptionStatus);
        dest.writeString(subscriptionRealStatus);
        dest.writeString(subscriptionId);
        dest.writeString(idOTT);
        dest.writeString(resourceURL);
        dest.writeString(category);
        dest.writeString(description);
    }

    /**
     * Creator definition.
     */
    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            // Android finds this factory through the static CREATOR field when it unparcels. The
            // work is left to the Parcel constructor.
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new Subscription[size];
        }
    };

    /**
     * Parcel constructor.
     */
    protected Subscription(Parcel in) {
        // Reads follow exactly the order writeToParcel used. Each cast assumes the value stored at
        // that position has this type.
        subscriptionInformation = (SubscriptionInformation) in.readSerializable();
        subscriptionMetaData = (SubscriptionMetaData) in.readSerializable();
        // A fresh list is created for readList to fill, so links is never null after unparceling,
        // whatever the writer held.
        links = new ArrayList<Link>();
        // The Link class loader lets the Parcel rebuild the Link elements written by writeList.
        in.readList(links, Link.class.getClassLoader());
        productInformation = (ProductInfo) in.readSerializable();

        catalogId = in.readString();
        serviceId = in.readString();
        productId = in.readString();
        serviceName = in.readString();
        productName = in.readString();
        subscriptionStatus = in.readString();
        subscriptionRealStatus = in.readString();
        subscriptionId = in.readString();
        idOTT = in.readString();
        resourceURL = in.readString();
        category = in.readString();
        description = in.readString();
    }


    @Override
    public String toString() {
        return "";
    }

    /**
     * Replaces the list reference, and getCguLink searches the new list from then on.
     */
    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public void setProductInformation(ProductInfo productInformation) {
        this.productInformation = productInformation;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }
}
