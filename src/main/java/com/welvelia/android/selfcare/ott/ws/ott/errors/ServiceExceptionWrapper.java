/*
 * Middle layer of an error body: reads the serviceException key into a ServiceException and offers
 * it read-only, or null when the key is absent.
 */
package com.welvelia.android.selfcare.ott.ws.ott.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceExceptionWrapper {

    @Expose
    @SerializedName("serviceException")
    private ServiceException serviceException;

    public ServiceException getServiceException() {
        return serviceException;
    }
}
