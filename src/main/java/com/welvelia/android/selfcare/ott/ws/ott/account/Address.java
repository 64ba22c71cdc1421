/*
 * Maps a postal address from JSON, pairing each Java field with a snake_case key; the annotations,
 * not the field names, fix the wire format, so renaming a field is harmless but editing an
 * annotation changes what is read and written.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address {

    @Expose
    @SerializedName("company_name")
    private String companyName;
    @Expose
    @SerializedName("country_code")
    private String countryCode;
    /**
     * The street field is bound to the key street1; no other street line is mapped in this class.
     */
    @Expose
    @SerializedName("street1")
    private String street;
    @Expose
    @SerializedName("zip_code")
    private String zipCode;
    @Expose
    @SerializedName("city")
    private String city;

    public String getCity() {
        return city;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getStreet() {
        return street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
