/*
 * Getters of the logged-in account. The two availability flags are Boolean objects, so an
 * implementation may return null where the int getters cannot.
 */
package app.tv.mapping;

import java.util.Date;

/**
 * Read-only data of the account logged in on the box.
 */
public interface LoginInfo {

    String getLogin();

    String getDisplayName();

    String getAccountType();

    String getAscId();

    String getOttId();

    int getAccessBy();

    String getMsisdn();

    String getProcableId();

    String getCrmId();

    int getRmcsportClientType();

    int getClientStatus();

    Boolean isRestartAvailable();

    Boolean isNpvrAvailable();

    Date getLastUpdate();
}
