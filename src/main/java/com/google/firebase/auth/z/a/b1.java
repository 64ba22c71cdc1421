/*
 * Reauthenticates with a phone credential as an n3 operation whose result type is Void. a() builds
 * the remote call that sends the wrapped zzdh, and d() accepts the returned user only if it
 * matches d by uid.
 */
package com.google.firebase.auth.z.a;

import android.support.annotation.Nullable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdh;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzk;

@VisibleForTesting
final class b1 extends
    n3<Void, com.google.firebase.auth.internal.c0> {
  private final zzdh z;

  public b1(PhoneAuthCredential credential, @Nullable String tenantId) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    credential.b(false);

    this.z = new zzdh(credential, tenantId);
  }

  @Override
  public final TaskApiCall<t2, Void> a() {
    // When u is true, no feature is required and the zzdh() form of z is sent; otherwise zze.zzf
    // must be available and z is sent as it is.
    return TaskApiCall.<t2, Void>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(u ? null : new Feature[]{zze.zzf})
        .run((client, source) -> {
              // g is assigned before the remote call, so the x3 wrapping this operation and the
              // task source is in place when the reply arrives.
              g = new x3<>(this, source);
              if (u) {
                client.a().a(z.zzdh(), b);
              } else {
                client.a().a(z, b);
              }
            }
        )
        .build();
  }

  @Override
  public final void d() {
    // The uid comparison ignores case. On a match, e.a stores the user built by o.a(c, l) with k,
    // and b(null) completes the Void task; otherwise the operation fails with Status(17024).
    zzk firebaseUser = o.a(c, l);
    // Only the currently signed-in user may be reauthenticated.
    if (d.getUid().equalsIgnoreCase(firebaseUser.getUid())) {
      e.a(k, firebaseUser);
      b(null);
    } else {
      a(new Status(17024));
    }
  }

  @Override
  public final String c() {
    return "reauthenticateWithPhoneCredential";
  }
}
