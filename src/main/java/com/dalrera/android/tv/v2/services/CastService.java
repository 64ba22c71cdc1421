package com.dalrera.android.tv.v2.services;

/**
 * Marker of the cast service handed out by the application (CastManager implements it).
 */
public interface CastService {
}
