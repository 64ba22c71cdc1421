/*
 * Maps one row of active_account, keyed by login, and exposes it through LoginInfo. Room builds
 * instances with the no-argument constructor and the setters. The full constructor sets every
 * column and stamps lastUpdate with the current time. getLastActiveAccount picks the current
 * account by that stamp, so a row stored without one sorts last. The columns must match what the
 * 8→9 and 9→10 migrations leave in the table, because Room checks the schema when it opens the
 * database.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;

import app.tv.mapping.LoginInfo;

import java.util.Date;

@Entity(tableName = "active_account",
        primaryKeys = { "login" })
public class ActiveAccount implements LoginInfo {

    // Primary key: inserting another account with the same login replaces the stored row.
    @ColumnInfo(name = "login")
    @NonNull
    private String login;

    @ColumnInfo(name = "account_type")
    private String accountType;

    @ColumnInfo(name = "access_by")
    private int accessBy;

    @ColumnInfo(name = "crm_id")
    private String crmId;

    @ColumnInfo(name = "msisdn")
    private String msisdn;

    @ColumnInfo(name = "asc_id")
    private String ascId;

    @ColumnInfo(name = "ott_id")
    private String ottId;

    @ColumnInfo(name = "procable_id")
    private String procableId;

    @ColumnInfo(name = "display_name")
    private String displayName;

    // A primitive int maps to a NOT NULL column. The 8→9 migration set it to -1 on rows that
    // existed before.
    @ColumnInfo(name = "rmcsport_client_type")
    private int rmcsportClientType;

    // Boxed so the nullable column can read back as null. The full constructor autoboxes its
    // boolean arguments, so objects it builds hold non-null flags until a setter changes them.
    @ColumnInfo(name = "is_restart_available")
    private Boolean isRestartAvailable;

    @ColumnInfo(name = "is_npvr_available")
    private Boolean isNpvrAvailable;

    // Maps to a NOT NULL column, which the 9→10 migration added with DEFAULT 0.
    @ColumnInfo(name = "client_status")
    private int clientStatus;

    // getLastActiveAccount sorts by this value, newest first.
    @ColumnInfo(name = "lastupdate")
    private Date lastUpdate;

    // Room uses this constructor, because the other one is marked @Ignore.
    public ActiveAccount() {}

    // Stamps the creation time, so an account inserted right after construction sorts ahead of
    // older rows in getLastActiveAccount.
    @Ignore
    public ActiveAccount(String login, String type, int accessBy, String crmId, String msisdn, String ascId, String ottId, String procableId, String displayName, int rmcsportClientType, boolean restartAvailable, boolean npvr, int clientStatus) {
        this.login = login;
        this.accountType = type;
        this.accessBy = accessBy;
        this.crmId = crmId;
        this.msisdn = msisdn;
        this.ascId = ascId;
        this.ottId = ottId;
        this.procableId = procableId;
        this.displayName = displayName;
        this.rmcsportClientType = rmcsportClientType;
        this.isRestartAvailable = restartAvailable;
        this.isNpvrAvailable = npvr;
        this.clientStatus = clientStatus;
        this.lastUpdate = new Date();
    }

    public void setAccountType(String type) {
        this.accountType = type;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setOttId(String ottId) {
        this.ottId = ottId;
    }

    @Override
    public String getLogin() {
        return login;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public String getAccountType() {
        return accountType;
    }

    @Override
    public String getAscId() {
        return ascId;
    }

    @Override
    public String getOttId() {
        return ottId;
    }

    @Override
    public int getAccessBy() {
        return accessBy;
    }

    @Override
    public String getMsisdn() {
        return msisdn;
    }

    @Override
    public String getProcableId() {
        return procableId;
    }

    @Override
    public String getCrmId() {
        return crmId;
    }

    public void setAccessBy(int accessBy) {
        this.accessBy = accessBy;
    }

    public void setNpvrAvailable(Boolean npvrAvailable) {
        this.isNpvrAvailable = npvrAvailable;
    }

    public void setRmcsportClientType(int rmcsportClientType) {
        this.rmcsportClientType = rmcsportClientType;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setProcableId(String procableId) {
        this.procableId = procableId;
    }

    public void setAscId(String ascId) {
        this.ascId = ascId;
    }

    public void setRestartAvailable(Boolean restartAvailable) {
        this.isRestartAvailable = restartAvailable;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setClientStatus(int clientStatus) {
        this.clientStatus = clientStatus;
    }

    @Override
    public int getRmcsportClientType() {
        return this.rmcsportClientType;
    }

    @Override
    public int getClientStatus() {
        return this.clientStatus;
    }

    @Override
    public Boolean isRestartAvailable() {
        return this.isRestartAvailable;
    }

    @Override
    public Boolean isNpvrAvailable() {
        return this.isNpvrAvailable;
    }

    @Override
    public Date getLastUpdate() {
        return this.lastUpdate;
    }
}
