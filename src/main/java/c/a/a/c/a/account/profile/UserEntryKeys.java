/*
 * Names the entry types and per-entry map keys of a user profile, grouped per OTT, mobile and
 * fixed-line entry; resolver code matches an entry's type against each TYPE, then reads values
 * from the entry's map with the other keys.
 */
package c.a.a.c.a.account.profile;

public class UserEntryKeys {

    /**
     * User entry OTT keys
     */
    public static class OttKeys {

        /**
         * Matched ignoring case when detecting OTT entries.
         */
        public static final String TYPE = "OTT";
        public static final String ID_KEY = "id_ott";

    }

    /**
     * User entry MOBILE keys
     */
    public static class MobileKeys {

        /**
         * Used as a switch case label, so it must stay a compile-time constant.
         */
        public static final String TYPE = "MOBILE";
        public static final String MSISDN = "msisdn";
        public static final String CSU_STATUS = "statutCSU";
        public static final String SEGMENT = "segment";
        public static final String PSW_PROFILE = "profilPSW";
        public static final String JOYA_STATUS = "statutJoya";

    }

    /**
     * User entry FIXE keys
     */
    public static class FixeKeys {

        public static final String TYPE = "FIXE";
        /**
         * Its value counts as set only when it is "1" or "true", in any case.
         */
        public static final String IS_NUMERICABLE = "isNumericable";
        public static final String NC_ID = "idNC";
        public static final String NDI = "ndi";
        public static final String CRMID = "crmid";
        public static final String CSU_TYPE = "typeCSU";
        public static final String PSW_PROFILE = "profilPSW";
        public static final String JOYA_STATUS = "statutJoya";
        public static final String GAMME = "gamme";

    }

}
