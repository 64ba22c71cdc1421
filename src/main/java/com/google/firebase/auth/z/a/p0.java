/*
 * Operation named "reauthenticateWithCredential". The constructor turns the credential and
 * language into a zzfo request through d_2 with zzp(false) and wraps it in zzcz. a() sends that
 * request, or its zzdg() form when u is true, and d() accepts the returned account only if its uid
 * matches d's.
 */
package com.google.firebase.auth.z.a;

import android.support.annotation.Nullable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzcz;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.android.gms.internal.firebase_auth.zzfo;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzk;

@VisibleForTesting
final class p0 extends
    n3<Void, com.google.firebase.auth.internal.c0> {

  private final zzcz z;

  public p0(
      AuthCredential authCredential,
      @Nullable String userLanguage) {
    super(2);

    // A null credential throws here with this message, before any request is built.
    Preconditions.checkNotNull(authCredential, "credential cannot be null");
    zzfo request =
        com.google.firebase.auth.internal.d_2.a(authCredential, userLanguage).zzp(false);
    this.z = new zzcz(request);
  }

  @Override
  public final TaskApiCall<t2, Void> a() {
    return TaskApiCall.<t2, Void>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(u ? null : new Feature[] { zze.zzf })
        .run((t2 client, TaskCompletionSource<Void> listener) -> {
            g = new x3<>(this, listener);
            if (u) {
              client.a().a(this.z.zzdg(), b);
            } else {
              client.a().a(this.z, b);
            }
        })
        .build();
  }

  @Override
  public final void d() {
    zzk user = o.a(c, l);
    // Uids are compared ignoring case, so "abc" and "ABC" match. On a match, e.a receives k and
    // the user, and b gets null because the result type is Void. On a mismatch, a gets failure
    // status 17024 and the user is not stored.
    if (d.getUid().equalsIgnoreCase(user.getUid())) {
      e.a(k, user);
      b(null);
    } else {
      a(new Status(17024));
    }
  }

  @Override
  public final String c() {
    return "reauthenticateWithCredential";
  }
}
