/*
 * Holds the account type, CAS version and secret pair that CasAuthService reads from these package
 * fields. The shorter constructors chain down to account type 0, version 2 and null secrets.
 */
package sfr.cas.auth;

import android.support.annotation.Nullable;

public class CasConfig implements CasAuthService.CasCredentials{

    int accountType, casVersion;
    String secretLogin, secretPassword;

    public CasConfig() {
        this(0);
    }


    public CasConfig( int accountType) {
        this(accountType, 2);
    }

    public CasConfig( int accountType, int casVersion) {
        this(accountType, casVersion, null, null);
    }



    /**
     * Only this constructor sets the secrets that CAS version 3 requires.
     */
    public CasConfig( int accountType, int casVersion, String secretLogin, String secretPassword){
        this.accountType = accountType;
        this.casVersion = casVersion;
        this.secretLogin = secretLogin;
        this.secretPassword = secretPassword;
    }

    @Override
    public @Nullable String getSecretLogin() {
        return null;
    }

    @Override
    public @Nullable String getSecretPassword() {
        return null;
    }
}
