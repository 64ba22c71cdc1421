/*
 * Builds auth requests from caller arguments, checks them with Preconditions, and passes each one
 * to field a with a callback object that holds this client and the listener, so follow-up steps
 * can call back into this class. Token strings are checked locally and refreshed only when they
 * are no longer valid. zzfq and zzfj replies become a zzeu, which is then followed by a zzej
 * lookup on its access token. Fields b and c are read as a pair to decide whether extra data goes
 * onto some requests and some failures.
 */
package com.google.firebase.auth.z.a;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.zzdx;
import com.google.android.gms.internal.firebase_auth.zzec;
import com.google.android.gms.internal.firebase_auth.zzef;
import com.google.android.gms.internal.firebase_auth.zzej;
import com.google.android.gms.internal.firebase_auth.zzek;
import com.google.android.gms.internal.firebase_auth.zzeo;
import com.google.android.gms.internal.firebase_auth.zzes;
import com.google.android.gms.internal.firebase_auth.zzeu;
import com.google.android.gms.internal.firebase_auth.zzfc;
import com.google.android.gms.internal.firebase_auth.zzfh;
import com.google.android.gms.internal.firebase_auth.zzfi;
import com.google.android.gms.internal.firebase_auth.zzfk;
import com.google.android.gms.internal.firebase_auth.zzfo;
import com.google.android.gms.internal.firebase_auth.zzfp;
import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.android.gms.internal.firebase_auth.zzfu;
import com.google.android.gms.internal.firebase_auth.zzfw;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.internal.o0;
import com.google.firebase.auth.zzf;

/**
 * A client for making fundamental auth requests.
 */
public final class a_2 {
  /**
   * Receives the built requests through its a method, each paired with the callback that handles
   * the reply.
   */
  final w3 a;
  /**
   * b.b() and c.a() are only ever read together: both must be true before a(zzfo, ...) calls zzr
   * on the request, and before a(zzfq, ...) reports failures as a zzdx.
   */
  final x2 b;
  final k3 c;

  public a_2(w3 apiClient, x2 tenantProvider,
      k3 featureFlags) {
    this.a = Preconditions.checkNotNull(apiClient);
    this.b = Preconditions.checkNotNull(tenantProvider);
    this.c = Preconditions.checkNotNull(featureFlags);
  }

  /**
   * Sends the refresh token as a zzek with no local validity check; c1 passes the resulting zzeu
   * to the listener.
   */
  public final void a(String refreshToken, u2 listener) {
    Preconditions.checkNotEmpty(refreshToken);
    Preconditions.checkNotNull(listener);

    zzek request = new zzek(refreshToken);
    a.a(request, new c1(this, listener));
  }

  /**
   * email may be null here, unlike the four-argument overload, which also sends a password and is
   * answered by b0 rather than d_2.
   */
  public final void b(@Nullable String email, u2 listener) {
    Preconditions.checkNotNull(listener);

    zzfk request = new zzfk(email);
    a.a(request, new d_2(this, listener));
  }

  public final void c(String code, @Nullable String tenantId,
      u2 listener) {
    Preconditions.checkNotEmpty(code);
    Preconditions.checkNotNull(listener);

    zzfi request = new zzfi();
    request.zzcw(code);
    request.zzcx(tenantId);
    a.a(request, new h_2(this, listener));
  }

  public final void d(String code, @Nullable String password, u2 listener) {
    Preconditions.checkNotEmpty(code);
    Preconditions.checkNotNull(listener);

    zzec request = new zzec(code, password);
    a.a(request, new i4(this, listener));
  }

  /**
   * The zzfc gets a null password here, while c(email, password, token, ...) fills that slot and
   * is answered by m4 instead of k4.
   */
  public final void e(String email, @Nullable String token, u2 listener) {
    Preconditions.checkNotEmpty(email);
    Preconditions.checkNotNull(listener);

    zzfc request = new zzfc(email, null, token);
    a.a(request, new k4(this, listener));
  }

  public final void f(String email, String token, u2 listener) {
    Preconditions.checkNotEmpty(email);
    Preconditions.checkNotEmpty(token);
    Preconditions.checkNotNull(listener);

    a(token, new p4(this, email, listener));
  }

  public final void b(String link, String code, u2 listener) {
    Preconditions.checkNotEmpty(link);
    Preconditions.checkNotEmpty(code);
    Preconditions.checkNotNull(listener);

    a(link, new e_2(this, code, listener));
  }

  public final void a(zzfp request, u2 listener) {
    Preconditions.checkNotNull(request);
    Preconditions.checkNotNull(listener);

    a.a(request, new j4(this, listener));
  }

  public final void d(String email, String code, String newPassword,
      u2 listener) {
    Preconditions.checkNotEmpty(email);
    Preconditions.checkNotEmpty(code);
    Preconditions.checkNotEmpty(newPassword);
    Preconditions.checkNotNull(listener);

    a(newPassword, new l4(this, email, code, listener));
  }

  public final void e(String token, u2 listener) {
    Preconditions.checkNotEmpty(token);
    Preconditions.checkNotNull(listener);

    a(token, new w4(this, listener));
  }

  public final void f(@Nullable String code, u2 listener) {
    Preconditions.checkNotNull(listener);

    a.a(code, new b_2(this, listener));
  }

  public final void c(String email, String password, @Nullable String token,
      u2 listener) {
    Preconditions.checkNotEmpty(email);
    Preconditions.checkNotEmpty(password);
    Preconditions.checkNotNull(listener);

    zzfc request = new zzfc(email, password, token);
    a.a(request, new m4(this, listener));
  }

  public final void a(zzfo request, u2 listener) {
    Preconditions.checkNotNull(request);
    Preconditions.checkNotNull(listener);

    // Example: with b.b() and c.a() both true, zzr receives b.b() before sending; if either is
    // false, the request goes out unchanged and r4 handles the reply.
    if (b.b()
        && c.a()) {
      request.zzr(b.b());
    }

    a.a(request, new r4(this, listener));
  }

  public final void b(String token, String value, @Nullable String tenantId,
      u2 listener) {
    Preconditions.checkNotEmpty(token);
    Preconditions.checkNotEmpty(value);
    Preconditions.checkNotNull(listener);

    zzfu request = new zzfu(token, value, tenantId);
    a.a(request, new d3(this, listener));
  }

  public final void d(String token, u2 listener) {
    Preconditions.checkNotEmpty(token);
    Preconditions.checkNotNull(listener);

    a(token, new u4(this, listener));
  }

  public final void c(String token, u2 listener) {
    Preconditions.checkNotEmpty(token);
    Preconditions.checkNotNull(listener);

    a(token, new q4(this, listener));
  }

  /**
   * Sends request to execute an API action.
   * @param request Request info.
   * @param listener callback listener.
   */
  private final void b(zzes request, u2 listener) {
    Preconditions.checkNotNull(request);
    Preconditions.checkNotNull(listener);

    // VERIFY_EMAIL requests from a(accessToken, settings, ...) and any zzes given to the public
    // a(zzes, ...) arrive here, so x4 handles their replies, whereas a(email, settings, tenantId,
    // ...) uses h4.
    a.a(request, new x4(this, listener));
  }

  public final void a(String idToken, UserProfileChangeRequest request,
                                  u2 listener) {
    Preconditions.checkNotEmpty(idToken);
    Preconditions.checkNotNull(request);
    Preconditions.checkNotNull(listener);

    a(idToken, new c_2(this, request, listener));
  }

  public final void a(String email, String token, u2 listener) {
    Preconditions.checkNotEmpty(email);
    Preconditions.checkNotEmpty(token);
    Preconditions.checkNotNull(listener);

    a(email, new f_2(this, token, listener));
  }

  /**
   * Decides locally whether a refresh is needed: the string is parsed by zzeu.zzcn, and a
   * still-valid result goes to the callback at once with nothing sent. Otherwise the parsed
   * value's zzs() is sent as a zzek, and g_2 receives the reply for the same callback.
   */
  private final void a(String refreshToken, y3<zzeu> callback) {
    Preconditions.checkNotNull(callback);
    Preconditions.checkNotEmpty(refreshToken);
    zzeu tokenResponse = zzeu.zzcn(refreshToken);

    if (tokenResponse.isValid()) {
      callback.onSuccess(tokenResponse);
    } else {
      refreshToken = tokenResponse.zzs();
      zzek request = new zzek(refreshToken);
      a.a(request, new g_2(this, callback));
    }
  }

  /**
   * The zzfk carries email and password with a null third value; on success b0 turns the reply
   * into a zzeu and continues in a(zzeu, ...) with newUser set to true.
   */
  public final void a(String email, String password, @Nullable String token,
      u2 listener) {
    Preconditions.checkNotEmpty(email);
    Preconditions.checkNotEmpty(password);
    Preconditions.checkNotNull(listener);

    zzfk request = new zzfk(email, password, null, token);
    a.a(request, new b0(this, listener));
  }

  /**
   * When credential.d() is true, the one-string a overload runs first with credential.zzcp() and a
   * d2 holding the credential; otherwise a zzef with a null second value is sent at once and e4
   * handles the reply.
   */
  public final void a(EmailAuthCredential credential,
      u2 listener) {
    Preconditions.checkNotNull(credential);
    Preconditions.checkNotNull(listener);
    if (credential.d()) {
      a(credential.zzcp(), new d2(this, credential, listener));
    } else {
      a(new zzef(credential, null), listener);
    }
  }

  private final void a(zzef request, u2 listener) {
    Preconditions.checkNotNull(request);
    Preconditions.checkNotNull(listener);

    a.a(request, new e4(this, listener));
  }

  /**
   * Looks up the access token of tokenResult with a zzej; z3 receives the token result, the zzfi,
   * the a4 callback and the listener to handle the reply.
   */
  private final void a(u2 listener, zzeu tokenResult,
      zzfi reauthRequest, a4 callback) {
    Preconditions.checkNotNull(listener);
    Preconditions.checkNotNull(tokenResult);
    Preconditions.checkNotNull(reauthRequest);
    Preconditions.checkNotNull(callback);

    zzej request = new zzej(tokenResult.getAccessToken());
    a.a(request, new z3(this, callback, listener, tokenResult,
        reauthRequest));
  }

  /**
   * Sends the zzfi itself; g4 keeps that request, the credential, the token result and both
   * callbacks, so the reply can be handled with all of them.
   */
  final void a(u2 listener, zzeu tokenResult,
      zzeo credential, zzfi request, a4 callback) {
    Preconditions.checkNotNull(listener);
    Preconditions.checkNotNull(tokenResult);
    Preconditions.checkNotNull(credential);
    Preconditions.checkNotNull(request);
    Preconditions.checkNotNull(callback);

    a.a(request, new g4(this, request, credential, listener,
        tokenResult, callback));
  }

  /**
   * Merges a zzfh reply into an existing token: a new zzeu is built only when both getIdToken()
   * and zzs() are non-empty, using zzt() and carrying over tokenResult.zzet(). Example: a reply
   * with an id token but an empty zzs() returns tokenResult unchanged.
   */
  private static zzeu a(zzeu tokenResult, zzfh response) {
    Preconditions.checkNotNull(tokenResult);
    Preconditions.checkNotNull(response);

    String accessToken = response.getIdToken();
    String refreshToken = response.zzs();
    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
      return new zzeu(refreshToken, accessToken,
          Long.valueOf(response.zzt()),
          tokenResult.zzet());
    }

    return tokenResult;
  }

  /**
   * Requests account data for tokenResult's access token with a zzej. f4 keeps providerId,
   * rawUserInfo, newUser, userInfo and the token to join with that reply; those four user fields
   * may be null, as b0 passes them.
   */
  final void a(zzeu tokenResult, @Nullable String rawUserInfo, @Nullable String providerId,
      @Nullable Boolean newUser, @Nullable zzf userInfo, u2 listener,
      a4 callback) {
    Preconditions.checkNotNull(tokenResult);
    Preconditions.checkNotNull(callback);
    Preconditions.checkNotNull(listener);

    zzej request = new zzej(tokenResult.getAccessToken());
    a.a(request, new f4(this, callback, providerId, rawUserInfo,
        newUser, userInfo, listener, tokenResult));
  }

  /**
   * settings must be non-null because settings.g() is read without a check. When zzfw.zzk finds no
   * request type for that value, OOB_REQ_TYPE_UNSPECIFIED is used instead.
   */
  public final void a(String email, ActionCodeSettings settings,
      @Nullable String tenantId, u2 listener) {
    Preconditions.checkNotEmpty(email);
    Preconditions.checkNotNull(listener);
    zzfw requestType = zzfw.zzk(settings.g());
    zzes request;
    if (requestType != null) {
      request = new zzes(requestType);
    } else {
      request = new zzes(zzfw.OOB_REQ_TYPE_UNSPECIFIED);
    }

    request.zzcj(email);
    request.zza(settings);
    request.zzcl(tenantId);

    a.a(request, new h4(this, listener));
  }

  public final void a(String accessToken, @Nullable ActionCodeSettings settings,
                                          u2 listener) {
    Preconditions.checkNotEmpty(accessToken);
    Preconditions.checkNotNull(listener);

    zzes request = new zzes(zzfw.VERIFY_EMAIL);
    request.zzck(accessToken);
    if (settings != null) {
      request.zza(settings);
    }

    b(request, listener);
  }

  public final void a(String token, zzfo request,
      u2 listener) {
    Preconditions.checkNotEmpty(token);
    Preconditions.checkNotNull(request);
    Preconditions.checkNotNull(listener);

    a(token, new o4(this, request, listener));
  }

  public final void a(zzes request, u2 listener) {
    b(request, listener);
  }

  /**
   * Splits a zzfq reply: when zzfb() is true it is reported as a failure; otherwise its tokens
   * become a zzeu with "Bearer" as the fourth value, and the flow continues in a(zzeu, ...).
   */
  private final void a(zzfq response, u2 listener,
      a4 callback) {
    if (response.zzfb()) {
      zzf userInfo = response.zzdn();
      String email = response.getEmail();
      String token = response.zzba();

      Status status;
      // zzfa() takes priority over the server message: it yields the fixed Status(17012);
      // otherwise o0.a maps getErrorMessage().
      if (response.zzfa()) {
        status = new Status(17012);
      } else {
        status = o0.a(response.getErrorMessage());
      }

      // With both flags true, the failure is wrapped in a zzdx together with the zzf, the email
      // and the zzba() value; otherwise the listener gets only the Status.
      if (b.b()
          && c.a()) {
        listener.a(new zzdx(status, userInfo, email, token));
      } else {
        listener.a(status);
      }
    } else {
      zzeu tokenResult =
          new zzeu(response.zzs(),
              response.getIdToken(),
              response.zzt(), "Bearer");

      a(tokenResult, response.getRawUserInfo(), response.getProviderId(),
          response.isNewUser(), response.zzdn(), listener, callback);
    }
  }
}
