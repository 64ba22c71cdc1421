package com.dalrera.android.services.account.sfr.remote.data;

import app.serialization.annotations.Expose;
import app.serialization.annotations.SerializedName;

/**
 * Wrapper matching the top-level "createToken" key of the response JSON.
 */
public class CreateTokenResponse {

    @Expose
    @SerializedName("createToken")
    private CreateToken createToken;

    public CreateToken getCreateToken() {
        return createToken;
    }
}
