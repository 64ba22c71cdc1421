package com.dalrera.android.services.account.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.info.StringUtils;

/**
 * Identification of an account by its login and account type.
 */
public class BaseAccount implements Parcelable {


    /**
     * The account login.
     */
    @NonNull
    public final String login;

    private final String accountType;

    /**
     * Create an account instance.
     * Store account information.
     *
     * @param login       the account login. The login must not be null or empty.
     * @param accountType the account type. This parameter must not be null
     */
    public BaseAccount(@NonNull String login, @NonNull String accountType) {
        // Only the login is checked; a null account type is accepted here but makes equals throw
        // later when it is dereferenced.
        if (TextUtils.isEmpty(login)) {
            throw new IllegalArgumentException("the login must not be empty: " + login);
        }
        this.login = login;
        this.accountType = accountType;
    }

    @NonNull
    public String getAccountType() {
        return accountType;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof BaseAccount)) {
            return false;
        }

        BaseAccount account = (BaseAccount) obj;

        // Both fields must match. hashCode is built from the same two fields.
        return login.equals(account.login) && accountType.equals(account.accountType);
    }

    @Override
    public int hashCode() {
        return 31 * login.hashCode() + (accountType != null ? accountType.hashCode() : 0);
    }

    /*
    Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The read constructor expects login first, then account type; keep both in the same
        // order.
        parcel.writeString(login);
        parcel.writeString(accountType);
    }

    public BaseAccount(Parcel parcel) {
        // An absent login becomes "" here, which the public constructor would have rejected, and
        // the account type may come back null.
        this.login = StringUtils.nullToEmpty(parcel.readString());
        this.accountType = parcel.readString();
    }

    public static final Parcelable.Creator<BaseAccount> CREATOR = new Parcelable.Creator<BaseAccount>() {
        @Override
        public BaseAccount createFromParcel(Parcel parcel) {
            return new BaseAccount(parcel);
        }

        @Override
        public BaseAccount[] newArray(int size) {
            return new BaseAccount[size];
        }
    };
}
