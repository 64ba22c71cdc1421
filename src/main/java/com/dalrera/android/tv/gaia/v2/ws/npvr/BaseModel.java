package com.dalrera.android.tv.gaia.v2.ws.npvr;

/**
 * Base of the models read from the web service answers.
 */
public class BaseModel {
}
