package com.google.firebase.auth.z.a;

import com.google.android.gms.common.api.Status;

/**
 *
 * A callback that accepts the result of an operation and the resulting status of the server's
 * response.
 */
interface o3<ResultT> {

  /**
   *
   * Notifies that an operation has finished with a result {@code status}
   * and a result object {@code result}.
   */
  void a(ResultT result, Status status);
}
