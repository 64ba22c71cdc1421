/*
 * Price and discount data for a subscription, where "discount" arrives either as a boolean or as
 * an object. DiscountDeserializer maps the fields normally, then inspects the raw "discount"
 * element and sets discountApplied and discountDetails from it. Those two fields carry no
 * @SerializedName or @Expose and take their values from the deserializer rather than from a
 * matching key.
 */
package com.welvelia.android.selfcare.ott.ws.ott.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Serializable;
import java.lang.reflect.Type;

public class SubscriptionInformation implements Serializable {
    private final static Logger logger = LoggerFactory.getLogger(SubscriptionInformation.class);

    /**
     * Kept as Object so plain Gson mapping accepts both shapes: a boolean becomes a Boolean and an
     * object becomes a generic map.
     */
    @Expose
    @SerializedName("discount")
    private Object discount;

    @Expose
    @SerializedName("price")
    private Price price;

    private boolean discountApplied;
    private Discount discountDetails;

    public void setDiscountApplied(boolean discountApplied) {
        this.discountApplied = discountApplied;
    }

    public Price getPrice() {
        return price;
    }

    public boolean getDiscountApplied() {
        return discountApplied;
    }

    public Discount getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(Discount discountDetails) {
        this.discountDetails = discountDetails;
    }

    /**
     * Reads "discount" either as a boolean flag or as an object with amount, duration and description.
     */
    public static class DiscountDeserializer implements JsonDeserializer<SubscriptionInformation> {
        @Override
        public SubscriptionInformation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
            // A fresh Gson has none of the caller's registered adapters, so it maps price and the
            // raw discount by field name without entering this deserializer again.
            SubscriptionInformation friend = new Gson().fromJson(json, SubscriptionInformation.class);

            // The input must be a JSON object; getAsJsonObject throws IllegalStateException for
            // anything else.
            JsonObject jsonObject = json.getAsJsonObject();
            if (!jsonObject.has("discount")) {
                return friend;
            }

            JsonElement discountOfferings = jsonObject.get("discount");
            if (discountOfferings == null || discountOfferings.isJsonNull()) {
                return friend;
            }

            // "discount": true sets discountApplied to true and leaves discountDetails null; a
            // non-boolean primitive goes through Boolean.parseBoolean on its text, so "yes" or 1
            // gives false.
            if (discountOfferings.isJsonPrimitive()) {
                friend.setDiscountApplied(discountOfferings.getAsBoolean());
            } else {
                // Any non-primitive here must be an object: {"amount": 5, "duration": "3"} yields
                // amount 5.0, duration "3", description null, and discountApplied true.
                Discount discount = new Discount();

                if (discountOfferings.getAsJsonObject().get("amount") != null && !discountOfferings.getAsJsonObject().get("amount").isJsonNull()) {
                    discount.setAmount(discountOfferings.getAsJsonObject().get("amount").getAsDouble());
                }
                if (discountOfferings.getAsJsonObject().get("duration") != null && !discountOfferings.getAsJsonObject().get("duration").isJsonNull()) {
                    discount.setDuration(discountOfferings.getAsJsonObject().get("duration").getAsString());
                }
                if (discountOfferings.getAsJsonObject().get("description") != null && !discountOfferings.getAsJsonObject().get("description").isJsonNull()) {
                    discount.setDescription(discountOfferings.getAsJsonObject().get("description").getAsString());
                }

                friend.setDiscountDetails(discount);
                friend.setDiscountApplied(true);
            }

            return friend;
        }
    }
}
