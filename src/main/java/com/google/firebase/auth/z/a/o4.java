/*
 * Receives the outcome of a token request for a pending request a. An error message is converted
 * by o0 into a Status for listener b. A success writes the access token into a and resubmits a
 * through c.a, wrapped in an n4.
 */
package com.google.firebase.auth.z.a;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzeu;
import com.google.android.gms.internal.firebase_auth.zzfo;
import com.google.firebase.auth.internal.o0;

final class o4 implements y3 {

  final a_2 c;

  final u2 b;
  private final zzfo a;

  o4(
      a_2 parentCallback, zzfo tokenRequest,
      u2 listener) {
    this.c = parentCallback;
    this.a = tokenRequest;
    this.b = listener;
  }

  @Override
  public final void a(@Nullable String errorMessage) {
    Status status = o0.a(errorMessage);
    b.a(status);
  }

  @Override
  public final void onSuccess(Object tokenResponse) {
    // The cast throws ClassCastException for anything other than a zzeu.
    zzeu tokenInternalResponse = (zzeu) tokenResponse;
    if (c.b.b() && c.c.a()) {
      a.zzr(c.b.b());
    }

    // The same request object a is changed in place, so the token must be set before it is
    // resubmitted.
    a.zzcy(tokenInternalResponse.getAccessToken());

    /*
     * A successful refresh should result in an attempt to execute the original request.
     */
    c.a.a(a, new n4(this, this));
  }
}
