/*
 * Lists three contact types.
 */
package account.error2;

/**
 * Type of contact
 */
public enum ContactType {
    SMS,
    EMAIL,
    OTHER;

    public String getName() {
        return name();
    }

    /**
     * valueOf is case-sensitive and throws on null or unknown names; both cases return OTHER, so
     * "sms" gives OTHER.
     */
    public static ContactType parse(String value) {
        try {
            return ContactType.valueOf(value);
        } catch (Exception ignored) {
            return ContactType.OTHER;
        }
    }
}
