/*
 * Captures the app's package name once at construction, together with the uppercase hex form of
 * its certificate hash bytes from AndroidUtilsLight. The hash is null when the package cannot be
 * found or no bytes are returned, so callers of b() must handle null.
 */
package com.google.firebase.auth.z.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.AndroidUtilsLight;
import com.google.android.gms.common.util.Hex;

public final class b4 {
  private final String a;
  private final String b;

  public b4(Context context) {
    this(context, context.getPackageName());
  }

  public final String a() {
    return a;
  }

  @Nullable public final String b() {
    return b;
  }

  private b4(Context context, String packageName) {
    Preconditions.checkNotNull(context);
    this.a = Preconditions.checkNotEmpty(packageName);
    byte[] hashBytes;

    try {
      hashBytes = AndroidUtilsLight.getPackageCertificateHashBytes(context, this.a);
    } catch (PackageManager.NameNotFoundException exception) {
      String suffix = String.valueOf(packageName);
      String concat = suffix.length() != 0 ? "no pkg: ".concat(suffix) : new String("no pkg: ");
      b = null;
      return;
    }

    // A null byte array is treated like a missing package: b stays null rather than being
    // converted to hex.
    if (hashBytes == null) {
      String suffix = String.valueOf(packageName);
      String concat = suffix.length() != 0 ? "single cert required: ".concat(suffix) :
          new String("single cert required: ");

      b = null;
    } else {
      b = Hex.bytesToStringUppercase(hashBytes, false);
    }
  }
}
