/*
 * Empty Serializable type: Gson can read it as an object but keeps none of its members.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

public class ProductInfo implements java.io.Serializable {
}
