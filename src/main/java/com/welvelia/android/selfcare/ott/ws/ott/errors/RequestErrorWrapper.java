/*
 * Outer layer of an error body: the key requestError holds a ServiceExceptionWrapper, which in
 * turn holds the ServiceException with the details.
 */
package com.welvelia.android.selfcare.ott.ws.ott.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestErrorWrapper {

    @Expose
    @SerializedName("requestError")
    private ServiceExceptionWrapper requestError;

    public ServiceExceptionWrapper getRequestError() {
        return requestError;
    }

}
