/*
 * Handles the reply to a_2's email-and-password zzfk request: an error message becomes a Status
 * via o0.a for the listener, and a zzfj success is turned into a "Bearer" zzeu.
 */
package com.google.firebase.auth.z.a;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzeu;
import com.google.android.gms.internal.firebase_auth.zzfj;
import com.google.firebase.auth.internal.o0;

final class b0 implements y3 {
  private final a_2 b;
  private final u2 a;

  b0(a_2 client, u2 listener) {
    this.b = client;
    this.a = listener;
  }

  @Override
  public final void a(@Nullable String errorMessage) {
    Status status = o0.a(errorMessage);

    a.a(status);
  }

  @Override
  public final void onSuccess(Object info) {
    zzfj response = (zzfj) info;
    zzeu tokenResult =
        new zzeu(response.zzs(),
            response.getIdToken(),
            response.zzt(), "Bearer");
    // newUser is passed as true and the other user fields as null; this object itself is handed
    // over as the final callback argument.
    b.a(tokenResult, null, null, true, null, a, this);
  }
}
