package com.dalrera.android.tv.gaia.v2.ws.livesession;

import app.serialization.annotations.a_2;
import app.serialization.annotations.c_2;

/**
 * Request body shared by verifyAccessV2 and connectV2.
 */
public class SessionRequest {

    @a_2
    @c_2("idChannel")
    private String idChannel;
    @a_2
    @c_2("idDevice")
    private String idDevice;
    @a_2
    @c_2("idAsc")
    private String idAsc;
    @a_2
    @c_2("token")
    private String token;
    @a_2
    @c_2("nameDevice")
    private String nameDevice;
    @a_2
    @c_2("app")
    private String app;
    @a_2
    @c_2("device")
    private String device;

    /**
     * No-argument constructor leaves every field null.
     */
    public SessionRequest() {
    }

    /**
     * The arguments are stored in the order given; all are strings, so swapping two of them
     * compiles but sends wrong data.
     */
    public SessionRequest(String idChannel, String idDevice, String idAsc, String token, String nameDevice, String app, String device) {
        this.idChannel = idChannel;
        this.idDevice = idDevice;
        this.idAsc = idAsc;
        this.token = token;
        this.nameDevice = nameDevice;
        this.app = app;
        this.device = device;
    }

    @Override
    public String toString() {
        return "";
    }
}
