/*
 * Handles the reply to a_2's zzek refresh request: a zzeu reply goes unchanged to the listener's a
 * method, and an error message is first turned into a Status by o0.a.
 */
package com.google.firebase.auth.z.a;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzeu;
import com.google.firebase.auth.internal.o0;

final class c1 implements y3 {
    private final u2 a;

    c1(a_2 client, u2 listener) {
      this.a = listener;
    }

    @Override
    public final void a(@Nullable String errorMessage) {
      Status status = o0.a(errorMessage);

      this.a.a(status);
    }

  @Override
  public final void onSuccess(Object info) {
    zzeu tokenResult = (zzeu) info;

    a.a(tokenResult);
  }
}
