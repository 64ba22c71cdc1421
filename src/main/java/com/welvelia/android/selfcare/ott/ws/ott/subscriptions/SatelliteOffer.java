package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

/**
 * Part of a subscription offer that the program reads nothing from; kept so the offer parses.
 */
public class SatelliteOffer {
}
