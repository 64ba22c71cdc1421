/*
 * Holds four negative integer error codes as public constants for other code to compare against.
 */
package account.error2;

public class AccountErrorCodes {

    public static final int ERROR_CODE_1 = -50;

    public static final int ERROR_CODE_2 = -51;

    public static final int ERROR_CODE_3 = -54;

    public static final int ERROR_CODE_4 = -55;
}
