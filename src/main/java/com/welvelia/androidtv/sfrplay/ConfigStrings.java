/*
 * Maps an integer key to a configuration string by passing a fixed hex literal to the inherited
 * decryptValue and returning its result. Indices 0 to 15 each select one literal. Any other index,
 * and any exception raised while decrypting, yields an empty string instead of an exception. The
 * initialize hook takes a Context but does nothing with it.
 */
package com.welvelia.androidtv.sfrplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import lib.core.common.services.security.crypto.EncryptedConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Extends EncryptedConfig to reach its static decryptValue. All members here are static, so the
 * class is used without creating an instance.
 */
public class ConfigStrings extends EncryptedConfig {

    /**
     * Index 0 is the parental key slot. The remaining constants are numbered slots 1 to 15, and
     * each one is matched by exactly one case in getConfigString.
     */
    public static final int PARENTAL_KEY_INDEX = 0;
    public static final int KEY_INDEX_1 = 1;
    public static final int KEY_INDEX_2 = 2;
    public static final int KEY_INDEX_3 = 3;
    public static final int KEY_INDEX_4 = 4;
    public static final int KEY_INDEX_5 = 5;
    public static final int KEY_INDEX_6 = 6;
    public static final int KEY_INDEX_7 = 7;
    public static final int KEY_INDEX_8 = 8;
    public static final int KEY_INDEX_9 = 9;
    public static final int KEY_INDEX_10 = 10;
    public static final int KEY_INDEX_11 = 11;
    public static final int KEY_INDEX_12 = 12;
    public static final int KEY_INDEX_13 = 13;
    public static final int KEY_INDEX_14 = 14;
    public static final int KEY_INDEX_15 = 15;
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ConfigStrings.class);

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void initialize(@NonNull Context context) {

    }

    @NonNull
    @SuppressLint("SwitchIntDef")
    public static String getConfigString(@ConfigKeyDef int index) {
        // The whole lookup sits in one try, so a failure inside decryptValue and an unknown index
        // end in the same catch.
        try {
            String value;
            switch(index) {
                case PARENTAL_KEY_INDEX:
                    value = decryptValue("F215C075272795D34A5FB0D60153EA5CECFEA6267DB1BEF255F08BF9DCC04189");
                    break;
                case KEY_INDEX_1:
                    value = decryptValue("BF709708FA0A35D6B45A322BD8EC167107EDB87C43");
                    break;
                case KEY_INDEX_2:
                    value = decryptValue("855DF55BA364CA6FC72C100A84EF408A9103DF60CCFFC439F42FFB1E34338E9A51D4F47EA73528DEFFDE8B9BB6F06EFD22336E091545ACA3E61D");
                    break;
                case KEY_INDEX_3:
                    value = decryptValue("D954D16DA2F28BA8D3162F090144C4AC13A17F3E39BE2DD8BDEF9A2682AF8B02917F3DA6D91C9155C9BBBE2A");
                    break;
                case KEY_INDEX_4:
                    value = decryptValue("8ED9D5D1821918704C93302D02ABDAD21CC9B95DFC8999256F8F5350D71DA014227F1716B22E480523D856E9DA912EC994E259F38FF3D28806538CB784");
                    break;
                case KEY_INDEX_5:
                    value = decryptValue("01F217674A9B7344ECDB72811417E33D33D75344604489740B2978E8B21A38F074979F1AE4535157C2B397EDD5");
                    break;
                case KEY_INDEX_6:
                    value = decryptValue("3196DCA5C6FABCA5440AEFD9258DC6D12FD69AD0E4C07067386BB8DA1A218BF885FB018AED81D1BC0A95A7859D38");
                    break;
                case KEY_INDEX_7:
                    value = decryptValue("0A3C999A654224CA896904B0DF9B4F22A1EFAFF374C5D4BEC9736F0E3A73A878E18B6DB4139D5C77A3A79934A788820BA8AFBF792E58189E684396552533FA3B03766E6343AF0995");
                    break;
                case KEY_INDEX_8:
                    value = decryptValue("BE4BE76448490C91B7A50EC1342F243E4884D1A0EF07D364823A8287DF2A2B92A4048A64F4F89EB8588B5A15FEEE83E4CE49B2E7E0AAEE6930FBB0B766396840");
                    break;
                case KEY_INDEX_9:
                    value = decryptValue("ACE3C082788FF5F5105F3539AFD707D296446C91B0C8FE1DCB26EB41A686C0E97BF00FCE76B1913BDB13CE4B76520C7050D80D719BEA71A2DEDA71E5285E04");
                    break;
                case KEY_INDEX_10:
                    value = decryptValue("D90F4BB72FD54050905B5F250B03694B05632251F8080420425A5CEA7C0D15912F5E88FB3662088BEA5351488D65F0DD772468C6FB5A28E988F96CDF17F10561AB95");
                    break;
                case KEY_INDEX_11:
                    value = decryptValue("D517FBE7CBFA103A0750A225FF31E6EAB3C84AB583B92D8583BBE95703FB97FCABF6301E1F3C0C4DBDD346DCF0D827B8A240A96107A67ECBBE");
                    break;
                case KEY_INDEX_12:
                    value = decryptValue("F950EA05F6C4C08248C2E1951B13ED088D212F28B0B5ECB98C0F8DDED94133A50A7E");
                    break;
                case KEY_INDEX_13:
                    value = decryptValue("D8DC2CFE3A5F4DA0E069891A98FF9E566EADED470FD102685765A84E65EF");
                    break;
                case KEY_INDEX_14:
                    value = decryptValue("3EA96A5927C21096F5F49CBBF7FFDB2030DB894C8AC688FD07A830AAE389F87C1CB0");
                    break;
                case KEY_INDEX_15:
                    value = decryptValue("89117103FE1019123D20FA6F5269815941683CA9BDEF7F8936894E9CAA");
                    break;

                default:
                    // Thrown only to reach the catch below; it never leaves this method.
                    throw new IllegalArgumentException();
            }

            return value;
        } catch (Exception e) {
            // An empty result covers both an unknown index and a decryption failure, so callers
            // cannot tell the two apart.
            return "";
        }
    }

    /**
     * Source retention drops this annotation at compile time. It only marks getConfigString's
     * parameter for lint and has no runtime cost.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigKeyDef {
    }
}
