/*
 * Holds a user's names, civility, logins, string extras and a list of BaseUserEntry records, and
 * is normally created through the nested Builder. The Builder changes one private working
 * instance, and build() returns a copy of it. Each built profile therefore owns its own
 * collections and is not affected by later Builder calls. Profiles can also be written to and
 * restored from a Parcel, and the writing and reading code must keep the same field order.
 */
package com.dalrera.android.services.account.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.info.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Identification information of the user account.
 *
 * Note on subclass. If you need to extend a subclass you have to implement parcelable method
 * Otherwise part of the data might be lost.
 */
public class BaseUserProfile implements Parcelable {
    /**
     * Never null: each constructor creates this map.
     */
    protected final Map<String, String> extras;
    private String firstName;
    private String lastName;
    private String civility;
    /**
     * Stays null until addLogin or setLoginList is called, and setLoginList(null) sets it back to
     * null.
     */
    private List<String> loginList;
    private final List<BaseUserEntry> userEntries;

    public BaseUserProfile() {
        extras = new HashMap<>();
        userEntries = new ArrayList<>();
    }

    /**
     * Create a new instance of the user profile builder.
     *
     * @return an empty user profile builder instance
     */
    @NonNull
    public static Builder newBuilder() {
        return new BaseUserProfile.Builder();
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    /**
     * List of login associated with this user profile
     *
     * @return the list of login
     */
    @NonNull
    public List<String> getLoginList() {
        // With no list set, a new empty list is returned on each call, so adding to it does not
        // change the profile. Otherwise the stored list itself is returned.
        return loginList != null ? loginList : new ArrayList<>();
    }

    @Nullable
    public String getCivility() {
        return civility;
    }

    public boolean hasExtra(@NonNull String key) {
        return extras.containsKey(key);
    }

    @Nullable
    private String getExtra(@NonNull String key) {
        return extras.get(key);
    }

    /**
     * List of supplemental user information.
     *
     * @return list of user entry
     */
    @NonNull
    public List<BaseUserEntry> getUserEntries() {
        // Returns the profile's own list, not a copy, so changes the caller makes show up in this
        // profile and in any later parcel write.
        return userEntries;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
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

        parcel.writeString(lastName);
        parcel.writeString(firstName);
        parcel.writeString(civility);
        // writeStringList accepts null and createStringArrayList then returns null, so an unset
        // login list stays unset after a round trip.
        parcel.writeStringList(loginList);

        // Written as a count followed by key/value pairs. The parcel constructor reads the count
        // and then exactly that many pairs.
        parcel.writeInt(extras.size());
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }

        // writeList records each element's class, which is why readList below is given a class
        // loader that can find BaseUserEntry.
        parcel.writeList(userEntries);
    }

    protected BaseUserProfile(Parcel parcel) {

        // Reads in the order writeToParcel writes: last name, first name, civility, logins, extras
        // count and pairs, then entries.
        this.lastName = parcel.readString();
        this.firstName = parcel.readString();
        this.civility = parcel.readString();
        this.loginList = parcel.createStringArrayList();

        extras = new HashMap<>();
        int extrasSize = parcel.readInt();
        for (int i = 0; i < extrasSize; i++) {
            String key = parcel.readString();
            String value = parcel.readString();
            // A pair whose key came back null is skipped, so the map can end up with fewer entries
            // than extrasSize.
            if (key != null) {
                extras.put(key, StringUtils.nullToEmpty(value));
            }
        }

        userEntries = new ArrayList<>();
        parcel.readList(userEntries, BaseUserEntry.class.getClassLoader());
    }

    public static final Parcelable.Creator<BaseUserProfile> CREATOR = new Parcelable.Creator<BaseUserProfile>() {
        @Override
        public BaseUserProfile createFromParcel(Parcel parcel) {
            return new BaseUserProfile(parcel);
        }

        @Override
        public BaseUserProfile[] newArray(int size) {
            return new BaseUserProfile[size];
        }
    };

    /**
     * Builder of the BaseUserProfile instance.
     */
    public static class Builder {

        private final BaseUserProfile identity;

        /**
         * Code outside the package and its subclasses gets a builder through newBuilder().
         */
        protected Builder() {
            identity = new BaseUserProfile();
        }

        public BaseUserProfile build() {
            // Calling this again gives another independent profile that reflects the builder's
            // current state.
            return new BaseUserProfile(identity);
        }

        public BaseUserProfile.Builder setCivility(String civility) {
            identity.civility = civility;
            return this;
        }

        public BaseUserProfile.Builder setFirstName(String firstName) {
            identity.firstName = firstName;
            return this;
        }

        public BaseUserProfile.Builder setLastName(String lastName) {
            identity.lastName = lastName;
            return this;
        }

        /**
         * The list is created on first use. If setLoginList stored a caller's list, this appends
         * to that same list object.
         */
        public BaseUserProfile.Builder addLogin(@NonNull String login) {
            if (identity.loginList == null) {
                identity.loginList = new ArrayList<>();
            }
            identity.loginList.add(login);
            return this;
        }

        public BaseUserProfile.Builder setLoginList(@Nullable List<String> loginList) {
            identity.loginList = loginList;
            return this;
        }

        /**
         * A null value removes the key. For example, putExtra("k", "a") then putExtra("k", null)
         * leaves "k" absent, so hasExtra("k") returns false.
         */
        public BaseUserProfile.Builder putExtra(@NonNull String key, @Nullable String value) {
            if (value != null) {
                identity.extras.put(key, value);
            } else {
                identity.extras.remove(key);
            }
            return this;
        }

        public Builder addUserEntry(@NonNull BaseUserEntry entry) {
            identity.userEntries.add(entry);
            return this;
        }
    }

    /**
     * Copies the logins, extras and entries into new collections, so the new profile shares no
     * collection with the source, while the strings and BaseUserEntry objects themselves are
     * shared. A null login list stays null.
     */
    protected BaseUserProfile(@NonNull BaseUserProfile user) {
        this.civility = user.civility;
        this.lastName = user.lastName;
        this.firstName = user.firstName;
        if(user.loginList != null) {
            this.loginList = new ArrayList<>();
            this.loginList.addAll(user.loginList);
        }
        this.extras = new HashMap<>();
        this.extras.putAll(user.extras);
        this.userEntries = new ArrayList<>();
        this.userEntries.addAll(user.userEntries);
    }
}
