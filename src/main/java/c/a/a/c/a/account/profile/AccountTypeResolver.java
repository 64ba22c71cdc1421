package c.a.a.c.a.account.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.services.account.api.data.BaseUserEntry;
import com.dalrera.android.services.account.api.data.BaseUserProfile;
import account.manager.AccountManager2;
import com.example.android.services.account.operator.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

public class AccountTypeResolver {

    private static final Logger logger = LoggerFactory.getLogger(AccountTypeResolver.class);

    /**
     * List of Red internet products
     */
    private final static String[] RED_INTERNET_PRODUCTS = {
            "INTERNET_ADSL_RED",
            "INTERNET_THD_RED"
    };

    /**
     * List of Red mobile products
     */
    private final static String[] RED_MOBILE_PRODUCTS = {
            "MOBILE_ABONNE_RED",
            "MOBILE_FORFAIT_BLOQUE_RED"
    };

    /**
     * This class contains profile extra flags information
     */
    public static class ProfileFlags {

        /**
         * Key used to access the SRR flag
         */
        public final static String SRR_FLAG = "is_srr";
    }

    /**
     * Test if the given value match a red internet type
     *
     * @param type The type to test
     * @return True if the given type is a Red internet type. False otherwise.
     */
    public static boolean isRedInternetType(@Nullable String type) {
        if (type == null) {
            return false;
        }

        // An exact, case-sensitive match against the list of product codes.
        for (String redType : RED_INTERNET_PRODUCTS) {
            if (redType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test if the given value match a red mobile type
     *
     * @param type The type to test
     * @return True if the given type is a Red mobile type. False otherwise.
     */
    public static boolean isRedMobileType(@Nullable String type) {
        if (type == null) {
            return false;
        }

        // An exact, case-sensitive match, the same as isRedInternetType.
        for (String redType : RED_MOBILE_PRODUCTS) {
            if (redType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test if a profile has the SRR flag
     *
     * @param profile The {@link BaseUserProfile} to test
     * @return A boolean that retrieve is the SRR extra is defined in the given {@link BaseUserProfile}
     */
    public static boolean hasSrrFlag(@Nullable BaseUserProfile profile) {
        if (profile == null) {
            return false;
        }

        // Only the presence of the extra is checked, not its value.
        return profile.hasExtra(ProfileFlags.SRR_FLAG);
    }

    /**
     * Test if a profile has a Numericable fixe line
     *
     * @param profile The {@link BaseUserProfile} to test
     * @return A boolean that retrieve is the given profile has a Numericable line
     */
    public static boolean hasNumericableFixeLine(@Nullable BaseUserProfile profile) {
        if (profile == null) {
            return false;
        }

        // Returns on the first matching FIXE entry; later entries are checked only while none has
        // matched.
        for (BaseUserEntry entry : profile.getUserEntries()) {
            if (entry.type != null && entry.type.equalsIgnoreCase(UserEntryKeys.FixeKeys.TYPE)) {
                // If the isNumericable key is missing from a FIXE entry, get returns null and
                // the entry does not match.
                final String isNumericableValueString = entry.userEntrySet.get(UserEntryKeys.FixeKeys.IS_NUMERICABLE);
                // After lower-casing, this matches only "1" or "true" exactly; for example "TRUE"
                // becomes "true" and matches, while "yes" or "0" do not.
                if (isNumericableValueString != null && isNumericableValueString.toLowerCase(Locale.US).matches("[1]|true")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Test if a profile has an OTT entry
     *
     * @param profile The {@link BaseUserProfile} to test
     * @return A boolean that retrieve is the given profile has an OTT entry
     */
    public static boolean hasOttEntry(@Nullable BaseUserProfile profile) {
        if (profile == null) {
            return false;
        }

        // Matches the OTT type in any letter case.
        for (BaseUserEntry entry : profile.getUserEntries()) {
            if (entry.type != null && entry.type.equalsIgnoreCase(UserEntryKeys.OttKeys.TYPE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get a string label of the given profile. This string indicate the type of the given profile.
     * The label is either the standard or the Red account type string.
     *
     * @param profile A profile to get information
     * @return A String retrieve from resource
     */
    @NonNull
    public static String getAccountTypeLabel(@NonNull Context context, @NonNull BaseUserProfile profile) throws AccountManager2.AccountNotFoundException {
        final String accountTypeLabel;

        // An OTT entry always gives the standard label, whatever any MOBILE or FIXE entries say.
        if (AccountTypeResolver.hasOttEntry(profile)) {
            accountTypeLabel = context.getString(R.string.dalrera_account_sfr_type_sfr);
        } else {

            // Entries are checked in list order and the first MOBILE or FIXE entry decides the
            // result; the entries after it are never looked at.
            for (BaseUserEntry baseUserEntry : profile.getUserEntries()) {

                if (baseUserEntry.type != null) {
                    //noinspection SwitchStatementWithoutDefaultBranch
                    switch (baseUserEntry.type) {
                        case UserEntryKeys.MobileKeys.TYPE:
                            final String pswProfile = baseUserEntry.userEntrySet.get(UserEntryKeys.MobileKeys.PSW_PROFILE);
                            // A missing profilPSW value is null and gives the standard label.
                            if (AccountTypeResolver.isRedMobileType(pswProfile)) {
                                accountTypeLabel = context.getString(R.string.dalrera_account_sfr_type_red);
                            } else {
                                accountTypeLabel = context.getString(R.string.dalrera_account_sfr_type_sfr);
                            }
                            return accountTypeLabel;
                        case UserEntryKeys.FixeKeys.TYPE:
                            final String pswProfileFixe = baseUserEntry.userEntrySet.get(UserEntryKeys.FixeKeys.PSW_PROFILE);
                            if (AccountTypeResolver.isRedInternetType(pswProfileFixe)) {
                                accountTypeLabel = context.getString(R.string.dalrera_account_sfr_type_red);
                            } else {
                                accountTypeLabel = context.getString(R.string.dalrera_account_sfr_type_sfr);
                            }
                            return accountTypeLabel;
                    }
                }
            }

            // No OTT entry and no exactly named MOBILE or FIXE entry means no label can be picked,
            // which happens even when the entry list is empty.
            throw new AccountManager2.AccountNotFoundException();
        }

        return accountTypeLabel;
    }

}
