/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.welvelia.android.selfcare.ott.model.ott;

public class OttPlaceholder {
}
