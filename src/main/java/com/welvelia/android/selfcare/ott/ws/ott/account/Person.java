/*
 * Holds a person's first and last name, email, msisdn and password, each bound to a lowercase JSON
 * key; every field is exposed, so the password is written whenever a Person is serialized,
 * including inside PersonHolder and OttAccount.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Person {

    @Expose
    @SerializedName("firstname")
    private String firstName;
    @Expose
    @SerializedName("lastname")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("msisdn")
    private String msisdn;
    @Expose
    @SerializedName("password")
    private String password;

    /**
     * The parameter order is firstName, lastName, email, password, msisdn, which differs from the
     * field order; swapping the last two arguments at a call site still compiles but stores each
     * value in the wrong field.
     */
    public Person(String firstName, String lastName, String email, String password, String msisdn) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.msisdn = msisdn;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPassword() {
        return password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
