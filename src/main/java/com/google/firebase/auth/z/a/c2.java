/*
 * Unlinks a provider as an n3 operation whose result is an AuthResult. a() sends the provider id,
 * which must be non-empty, along with d.o(); d() stores the user from o.a(c, l) and completes the
 * task with a zze wrapping that user.
 */
package com.google.firebase.auth.z.a;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdr;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzk;

@VisibleForTesting
final class c2 extends n3<AuthResult, com.google.firebase.auth.internal.c0> {
  private String z;

  public c2(String providerId) {
    super(2);
    this.z = Preconditions.checkNotEmpty(providerId, "provider cannot be null or empty");
  }

  @Override
  public final TaskApiCall<t2, AuthResult> a() {
    return TaskApiCall.<t2, AuthResult>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(u ? null : new Feature[]{zze.zzf})
        .run((apiClient, taskSource) -> {
          g = new x3<>(this, taskSource);

          // With u true, no feature is required and both strings go through e; otherwise zze.zzf
          // is required and they are sent packed in a zzdr.
          if (u) {
            apiClient.a().e(z, d.o(),
                b);
          } else {
            apiClient.a().a(new zzdr(z,
                    d.o()),
                b);
          }
        })
        .build();
  }
  @Override
  public final void d() {
    // Unlike b1, d() here does not compare uids before storing the user.
    zzk firebaseUser = o.a(c, l);
    e.a(k, firebaseUser);
    b(new com.google.firebase.auth.internal.zze(firebaseUser));
  }

  @Override
  public final String c() {
    return "unlinkFederatedCredential";
  }
}
