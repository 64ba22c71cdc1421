/*
 * Operation named "verifyPhoneNumber", built on n3 with 8, while the other operations shown pass
 * 2, and typed to deliver to PhoneAuthProvider.a_2 callbacks. The zzfg request is null-checked and
 * wrapped in zzct. a() sends the zzct, or its zzdj() form when u is true.
 */
package com.google.firebase.auth.z.a;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzct;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.android.gms.internal.firebase_auth.zzfg;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.PhoneAuthProvider;

@VisibleForTesting
final class p2 extends
    n3<Void, PhoneAuthProvider.a_2> {
  private final zzct z;

  public p2(zzfg request) {
    super(8);
    Preconditions.checkNotNull(request);
    this.z = new zzct(request);
  }

  @Override
  public final String c() {
    return "verifyPhoneNumber";
  }

  @Override
  public final TaskApiCall<t2, Void> a() {
    return TaskApiCall.<t2, Void>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(u ? null : new Feature[] { zze.zzf })
        .run((t2 client, TaskCompletionSource<Void> listener) -> {
            g = new x3<>(this, listener);
            if (u) {
              client.a().a(this.z.zzdj(), b);
            } else {
              client.a().a(this.z, b);
            }
        })
        .build();
  }

  /**
   * No step follows the call here, unlike o1 and p0, which build a user from the response.
   */
  @Override
  public final void d() {}
}
