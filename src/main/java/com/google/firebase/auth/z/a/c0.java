/*
 * Remote call for a y operation: it installs an x3 over the task source into the operation's g,
 * then sends d.o() either raw through i or wrapped in a zzbx, depending on u.
 */
package com.google.firebase.auth.z.a;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.firebase_auth.zzbx;
import com.google.android.gms.tasks.TaskCompletionSource;

final class c0 implements RemoteCall {
  @Override
  public final void accept(Object api, Object tcs) throws RemoteException {
    a.g = new x3(a, (TaskCompletionSource) tcs);
    if (a.u) {
      ((t2) api).a().i(a.d.o(), a.b);
    } else {
      ((t2) api).a().a(new zzbx(a.d.o()), a.b);
    }
  }

  private final y a;

  c0(y operation) {
    this.a = operation;
  }
}
