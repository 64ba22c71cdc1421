/*
 * Wraps a Person under the key person, giving a body shaped like {"person": {...}}; this field has
 * no @Expose, unlike Person's own fields.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.SerializedName;

public class PersonHolder {

    @SerializedName("person")
    private Person person;

    public PersonHolder(Person person) {
        this.person = person;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }
}
