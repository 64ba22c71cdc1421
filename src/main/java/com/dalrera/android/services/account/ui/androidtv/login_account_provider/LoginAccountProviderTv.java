/*
 * Holds the account type and resource ids that describe one login provider on the TV screens, and
 * carries them between components as a Parcelable. Values are fixed at construction and read back
 * through getters. writeToParcel and the Parcel constructor write and read them in one fixed field
 * order. The boxed Integer fields may be null and go through writeValue/readValue so that null
 * survives the round trip, while the int fields are written as plain ints.
 */
package com.dalrera.android.services.account.ui.androidtv.login_account_provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

public class LoginAccountProviderTv implements Parcelable {

    private final
    @StringRes
    int accountType;

    /**
     * Nullable, like the other Integer fields, unlike the int ids.
     */
    private final Integer bigLogoResId;

    private final Integer logoResId;

    private final Integer nameResId;

    private final
    @StringRes
    int brandResId;

    private final int buttonBackgroundColorResId;

    private final Integer dialogBackgroundColorResId;

    /**
     * Not final, but nothing here reassigns it after construction.
     */
    private Integer titleResId;

    public LoginAccountProviderTv(int accountType,
                                  Integer bigLogoResId,
                                  Integer logoResId,
                                  Integer nameResId,
                                  int brandResId,
                                  int buttonBackgroundColorResId,
                                  Integer dialogBackgroundColorResId,
                                  Integer titleResId) {
        this.accountType = accountType;
        this.bigLogoResId = bigLogoResId;
        this.logoResId = logoResId;
        this.nameResId = nameResId;
        this.brandResId = brandResId;
        this.buttonBackgroundColorResId = buttonBackgroundColorResId;
        this.dialogBackgroundColorResId = dialogBackgroundColorResId;
        this.titleResId = titleResId;
    }

    public int getAccountType() {
        return accountType;
    }

    public Integer getBigLogoResId() {
        return bigLogoResId;
    }

    public int getBrandResId() {
        return brandResId;
    }

    public int getButtonBackgroundColorResId() {
        return buttonBackgroundColorResId;
    }

    public Integer getDialogBackgroundColorResId() {
        return dialogBackgroundColorResId;
    }

    public Integer getLogoResId() {
        return logoResId;
    }

    public Integer getNameResId() {
        return nameResId;
    }

    public Integer getTitleResId() {
        return titleResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; swapping two writes would
        // make the reader give each value to the wrong field, with no error when the fields share
        // a type.
        dest.writeInt(this.accountType);
        // writeValue stores a type tag before the value, so a null Integer is written and read
        // back as null; writeInt would need a non-null value.
        dest.writeValue(this.bigLogoResId);
        dest.writeValue(this.logoResId);
        dest.writeValue(this.nameResId);
        dest.writeInt(this.brandResId);
        dest.writeInt(this.buttonBackgroundColorResId);
        dest.writeValue(this.dialogBackgroundColorResId);
        dest.writeValue(this.titleResId);
    }

    /**
     * Called through CREATOR; reads in the order writeToParcel wrote, and casts each readValue
     * result back to Integer, which may be null.
     */
    protected LoginAccountProviderTv(Parcel in) {
        this.accountType = in.readInt();
        this.bigLogoResId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.logoResId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nameResId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.brandResId = in.readInt();
        this.buttonBackgroundColorResId = in.readInt();
        this.dialogBackgroundColorResId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.titleResId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; the platform looks this static field up by name to
     * rebuild instances from a Parcel.
     */
    public static final Creator<LoginAccountProviderTv> CREATOR = new Creator<LoginAccountProviderTv>() {
        @Override
        public LoginAccountProviderTv createFromParcel(Parcel source) {
            return new LoginAccountProviderTv(source);
        }

        @Override
        public LoginAccountProviderTv[] newArray(int size) {
            return new LoginAccountProviderTv[size];
        }
    };
}
