/*
 * Declares one true-or-false test on a single string value.
 */
package com.google.firebase.auth.z.a;

public interface p {
  boolean a(String value);
}
