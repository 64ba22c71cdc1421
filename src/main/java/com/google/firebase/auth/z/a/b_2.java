/*
 * Handles a reply by ignoring the success payload and calling the listener's c(); error messages
 * are mapped to a Status by o0.a and passed to the listener.
 */
package com.google.firebase.auth.z.a;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.internal.o0;

final class b_2 implements y3 {
  private final u2 a;

  b_2(a_2 client, u2 listener) {
    this.a = listener;
  }

  @Override
  public final void a(@Nullable String errorMessage) {
    Status status = o0.a(errorMessage);

    this.a.a(status);
  }

  @Override
  public final void onSuccess(Object info) {
    a.c();
  }
}
