/*
 * Operation reported under the name "signInAnonymously", built on n3 with 2. a() builds the Play
 * services call, and d() turns the response into a user afterwards.
 */
package com.google.firebase.auth.z.a;

import android.support.annotation.Nullable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzcx;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzk;

@VisibleForTesting
final class o1 extends
    n3<AuthResult, com.google.firebase.auth.internal.c0> {
  @Nullable
  private final zzcx z;

  public o1(@Nullable String languageCode) {
    super(2);
    this.z = new zzcx(languageCode);
  }

  @Override
  public final TaskApiCall<t2, AuthResult> a() {
    // When u is true, no feature is required and only b is sent; otherwise zze.zzf is required and
    // the zzcx built from the language code is sent with b.
    return TaskApiCall.<t2, AuthResult>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(u ? null : new Feature[] { zze.zzf })
        .run((t2 client, TaskCompletionSource<AuthResult> listener) -> {
            // Each run replaces g with a new x3 wrapping that run's listener before the client is
            // called.
            g = new x3<>(this, listener);
            if (u) {
              client.a().a(b);
            } else {
              client.a().a(z, b);
            }
        })
        .build();
  }

  @Override
  public final void d() {
    // The user from o.a is passed to e.a together with k, then wrapped in zze and given to b.
    zzk user = o.a(c, l);
    e.a(k, user);
    b(new com.google.firebase.auth.internal.zze(user));
  }

  @Override
  public final String c() {
    return "signInAnonymously";
  }
}
