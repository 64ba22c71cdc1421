/*
 * Describes one login account provider for a sign-in screen as a set of Android resource ids: a
 * required account type, brand and button color; an optional logo, big logo, name, title and
 * dialog color held as nullable Integers; and a list of LoginLink entries. The shorter and copying
 * constructors delegate to the full constructor, and only the title can change afterwards. Both
 * this class and its nested LoginLink implement Parcelable, so writeToParcel and the matching
 * Parcel constructor must keep the same field order: a field added to one must be added to the
 * other at the same position.
 */
package com.dalrera.android.services.account.ui.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class LoginAccountProvider implements Parcelable {

    /**
     * Interaction types
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface InteractionType {
    }

    /**
     * Display a help dialog
     */
    public static final int INTERACTION_HELP = 0;

    /**
     * Open forgot password page
     */
    public static final int INTERACTION_FORGOT_PASSWORD = 1;

    /**
     * Open a browser page
     */
    public static final int INTERACTION_BROWSER = 2;

    @Nullable
    public Integer getBigLogoResId() {
        return bigLogoResId;
    }

    @Nullable
    public Integer getLogoResId() {
        return logoResId;
    }

    @Nullable
    public Integer getNameResId() {
        return nameResId;
    }

    @ColorRes
    public int getButtonBackgroundColorResId() {
        return buttonBackgroundColorResId;
    }

    @Nullable
    public Integer getDialogBackgroundColorResId() {
        return dialogBackgroundColorResId;
    }

    @Nullable
    public Integer getTitleResId() {
        return titleResId;
    }

    @NonNull
    public List<LoginLink> getLoginLinkList() {
        // Returns the list the constructor filled, not a copy, so adding or removing here changes
        // this provider and what it writes to a Parcel.
        return loginLinkList;
    }

    @StringRes
    public int getBrandResId() {
        return brandResId;
    }

    @StringRes
    public int getAccountType() {
        return accountType;
    }

    @StringRes
    private final int accountType;

    @StringRes
    private final int brandResId;

    private final Integer bigLogoResId;

    private final Integer logoResId;

    private final Integer nameResId;

    private final int buttonBackgroundColorResId;

    private final Integer dialogBackgroundColorResId;

    /**
     * Not final, unlike the other resource fields, so setTitleResId can change it after
     * construction.
     */
    private Integer titleResId;

    /**
     * Created empty at declaration, so every constructor, the Parcel one included, fills this
     * fresh list instead of keeping the caller's list.
     */
    private List<LoginLink> loginLinkList = new ArrayList<>();

    public LoginAccountProvider(@StringRes int accountType,
                                @Nullable Integer bigLogoResId,
                                @Nullable Integer logoResId,
                                @Nullable Integer nameResId,
                                @StringRes int brandResId,
                                @Nullable Integer titleResId,
                                @NonNull List<LoginLink> loginLinkList,
                                @ColorRes int buttonBackgroundColorResId) {
        // Delegates with no dialog background color, so getDialogBackgroundColorResId returns null
        // for objects built this way.
        this(accountType, bigLogoResId, logoResId, nameResId, brandResId, titleResId, loginLinkList, buttonBackgroundColorResId, null);
    }

    /**
     * Replaces the title on this instance and returns the same instance so calls can be chained.
     */
    public LoginAccountProvider setTitleResId(@Nullable Integer titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public LoginAccountProvider(@StringRes int accountType,
                                @Nullable Integer bigLogoResId,
                                @Nullable Integer logoResId,
                                @Nullable Integer nameResId,
                                @StringRes int brandResId,
                                @Nullable Integer titleResId,
                                @NonNull List<LoginLink> loginLinkList,
                                @ColorRes int buttonBackgroundColorResId,
                                @Nullable Integer dialogBackgroundColorResId
                                ) {
        this.accountType = accountType;
        this.bigLogoResId = bigLogoResId;
        this.logoResId = logoResId;
        this.nameResId = nameResId;
        this.brandResId = brandResId;
        this.titleResId = titleResId;
        // Copies the entries into this object's own list, so later changes to the caller's list do
        // not reach this provider; a null list throws NullPointerException here.
        this.loginLinkList.addAll(loginLinkList);
        this.buttonBackgroundColorResId = buttonBackgroundColorResId;
        this.dialogBackgroundColorResId = dialogBackgroundColorResId;
    }

    public LoginAccountProvider(@NonNull LoginAccountProvider loginAccountProvider) {
        // Goes through the full constructor, so the copy gets its own link list holding the same
        // LoginLink objects, whose fields are all final.
        this(loginAccountProvider.accountType,
                loginAccountProvider.bigLogoResId,
                loginAccountProvider.logoResId,
                loginAccountProvider.nameResId,
                loginAccountProvider.brandResId,
                loginAccountProvider.titleResId,
                loginAccountProvider.loginLinkList,
                loginAccountProvider.buttonBackgroundColorResId,
                loginAccountProvider.dialogBackgroundColorResId);
    }

    /*
     * ---- Parcelable
     */

    private LoginAccountProvider(Parcel in) {
        // Reads values in exactly the order writeToParcel wrote them; reading one out of order
        // would shift every later value into the wrong field.
        accountType = in.readInt();
        boolean[] resId = new boolean[5];
        // The five flags say which nullable ids were set; this array must have length 5 like the
        // written one, since Parcel.readBooleanArray rejects a length mismatch.
        in.readBooleanArray(resId);
        final int largeLogoResIdValue = in.readInt();
        // Each nullable id is read as an int even when absent, because the writer always puts a
        // placeholder 0; the flag decides between that value and null, so a real id of 0 and an
        // absent id stay distinct.
        bigLogoResId = resId[0] ? largeLogoResIdValue : null;
        final int logoResIdValue = in.readInt();
        logoResId = resId[1] ? logoResIdValue : null;
        final int nameResIdValue = in.readInt();
        nameResId = resId[2] ? nameResIdValue : null;
        brandResId = in.readInt();
        buttonBackgroundColorResId = in.readInt();
        final int dialogBackgroundColorResIdValue = in.readInt();
        dialogBackgroundColorResId = resId[3] ? dialogBackgroundColorResIdValue : null;
        final int titleResIdValue = in.readInt();
        titleResId = resId[4] ? titleResIdValue : null;
        in.readTypedList(loginLinkList, LoginLink.CREATOR);
    }

    public static final Creator<LoginAccountProvider> CREATOR = new Creator<LoginAccountProvider>() {
        @Override
        public LoginAccountProvider createFromParcel(Parcel in) {
            return new LoginAccountProvider(in);
        }

        @Override
        public LoginAccountProvider[] newArray(int size) {
            return new LoginAccountProvider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accountType);
        // Flag positions are 0 big logo, 1 logo, 2 name, 3 dialog background, 4 title, and the
        // reader uses the same indexes; a provider with only a logo writes false, true, false,
        // false, false.
        boolean[] resId = new boolean[5];
        resId[0] = bigLogoResId != null;
        resId[1] = logoResId != null;
        resId[2] = nameResId != null;
        resId[3] = dialogBackgroundColorResId != null;
        resId[4] = titleResId != null;
        dest.writeBooleanArray(resId);
        // An absent id still takes one int slot with value 0, so every object has the same layout;
        // a null bigLogoResId writes flag false and 0, and the reader turns it back into null.
        dest.writeInt(bigLogoResId != null ? bigLogoResId : 0);
        dest.writeInt(logoResId != null ? logoResId : 0);
        dest.writeInt(nameResId != null ? nameResId : 0);
        dest.writeInt(brandResId);
        dest.writeInt(buttonBackgroundColorResId);
        dest.writeInt(dialogBackgroundColorResId != null ? dialogBackgroundColorResId : 0);
        dest.writeInt(titleResId != null ? titleResId : 0);
        // Written last and read last; writeTypedList calls writeToParcel on each LoginLink.
        dest.writeTypedList(loginLinkList);
    }

    /**
     * One link shown for a provider: its label string, plus either a string-array for a help
     * dialog or a url string, depending on interaction; resources that do not apply to the
     * interaction are set to 0 by the factory methods.
     */
    public static final class LoginLink implements Parcelable {

        @StringRes
        public final int linkRes;

        @ArrayRes
        public final int arrayTextRes;

        @StringRes
        public final int urlRes;

        @InteractionType
        public final int interaction;

        /**
         * Private, so outside code builds links only through the three factory methods, each of
         * which pairs an interaction type with the resources it uses.
         */
        private LoginLink(@InteractionType int interaction,
                          @StringRes int linkRes,
                          @ArrayRes int arrayTextRes,
                          @StringRes int urlRes
        ) {
            this.interaction = interaction;
            this.linkRes = linkRes;
            this.arrayTextRes = arrayTextRes;
            this.urlRes = urlRes;
        }

        public static LoginLink createForgotPasswordLink(@StringRes int linkRes) {
            return new LoginLink(INTERACTION_FORGOT_PASSWORD, linkRes, 0, 0);
        }

        public static LoginLink createHelpLink(@StringRes int linkRes, @ArrayRes int arrayTextRes) {
            return new LoginLink(INTERACTION_HELP, linkRes, arrayTextRes, 0);
        }

        public static LoginLink createBrowserLink(@StringRes int linkRes, @StringRes int urlRes) {
            return new LoginLink(INTERACTION_BROWSER, linkRes, 0, urlRes);
        }

        /**
         * Reads the four ints in the order writeToParcel writes them: interaction, label, array,
         * url.
         */
        protected LoginLink(Parcel in) {
            interaction = in.readInt();
            linkRes = in.readInt();
            arrayTextRes = in.readInt();
            urlRes = in.readInt();
        }

        public static final Creator<LoginLink> CREATOR = new Creator<LoginLink>() {
            @Override
            public LoginLink createFromParcel(Parcel in) {
                return new LoginLink(in);
            }

            @Override
            public LoginLink[] newArray(int size) {
                return new LoginLink[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(interaction);
            dest.writeInt(linkRes);
            dest.writeInt(arrayTextRes);
            dest.writeInt(urlRes);
        }
    }

    @Override
    public String toString() {
        return "";
    }
}
