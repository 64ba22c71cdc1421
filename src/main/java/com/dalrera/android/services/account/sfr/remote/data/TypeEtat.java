/*
 * State values for the etat field of VerifyLoginContent, parsed leniently through fromValue.
 */
package com.dalrera.android.services.account.sfr.remote.data;

public enum TypeEtat {

    ACTIF,
    INACTIF,
    DESACTIVE,
    AUTRE,
    state;

    /**
     * valueOf is case-sensitive and throws on null or unknown names, so ACTIF maps to ACTIF, while
     * actif or null fall back to AUTRE.
     */
    public static TypeEtat fromValue(String value) {
        try {
            return TypeEtat.valueOf(value);
        } catch (Exception ex) {
            return TypeEtat.AUTRE;
        }
    }

    public String value() {
        return name();
    }
}
