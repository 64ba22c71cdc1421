package com.welvelia.android.selfcare.ott.ws.ott.errors;

import app.serialization.annotations.Expose;
import app.serialization.annotations.SerializedName;

/**
 * Deserialized body of an error response. The "serviceException" member is the only field read; it
 * stays null when the body lacks it.
 */
public class ServiceExceptionWrapper {

    @Expose
    @SerializedName("serviceException")
    private ServiceException serviceException;

    public ServiceException getServiceException() {
        return serviceException;
    }
}
