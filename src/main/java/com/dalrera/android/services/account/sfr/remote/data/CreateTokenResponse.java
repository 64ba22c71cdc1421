/*
 * Reply type of createToken; its payload sits under the createToken key and is null if that key is
 * missing.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateTokenResponse {

    @Expose
    @SerializedName("createToken")
    private CreateToken createToken;

    public CreateToken getCreateToken() {
        return createToken;
    }
}
