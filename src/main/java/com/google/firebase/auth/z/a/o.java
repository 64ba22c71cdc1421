/*
 * Turns each public authentication request into an operation object and configures it with the
 * app, the signed-in user and callbacks where the request needs them. Each operation is then run
 * through an inherited one-argument a(...) or b(...) to get a task, and the private a(Task, m)
 * chains a continuation over that task. The same operation object is passed both to produce the
 * task and as the continuation argument. A Future built at construction from the context and
 * settings is cached in e and returned by every later a() call. The static a(FirebaseApp, zzeo)
 * builds a user object from a server account response and is called from the d() steps of o1 and
 * p0.
 */
package com.google.firebase.auth.z.a;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzeo;
import com.google.android.gms.internal.firebase_auth.zzey;
import com.google.android.gms.internal.firebase_auth.zzf;
import com.google.android.gms.internal.firebase_auth.zzfg;
import com.google.android.gms.internal.firebase_auth.zzfw;
import com.google.android.gms.internal.firebase_auth.zzk;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.internal.t;
import com.google.firebase.auth.internal.zzg;
import com.google.firebase.auth.internal.zzm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/*
 * Dispatches authentication requests on behalf of authentication operations and post-processes them with the relevant
 * success callbacks.
 */
public final class o extends j {
  /**
   * Application context, passed with d into r2 when the settings future is created.
   */
  private final Context c;

  /**
   * Settings passed to r2; assigned before e so that a() can read it.
   */
  private final i3 d;

  /**
   * Future produced by a() during construction; later calls to a() return this same instance
   * instead of submitting new work.
   */
  private final Future<i_2<i3>> e;

  o(Context context, i3 authSettings) {
    // c and d must be assigned before a() runs, because a() reads both to build r2; e is still
    // null at this point, so a() submits a new task.
    this.c = context;
    this.d = authSettings;
    this.e = a();
  }

  @Override
  final Future<i_2<i3>> a() {
    // The null check lets the constructor share this method: during construction work is
    // submitted, and afterwards the stored future is returned.
    if (this.e != null) {
      return e;
    }

    // Submits an r2 built from the settings and context to the executor that zzf supplies for
    // zzk.zzm; the returned Future is what e ends up holding.
    return zzf.zzb().zza(zzk.zzm)
        .submit(new r2(this.d, this.c));
  }

  public final Task<AuthResult> b(final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser,
      final AuthCredential authCredential,
      final @Nullable String userLanguage,
      final com.google.firebase.auth.internal.b0 callback) {
    // User-bound requests follow one pattern: build the operation from its arguments, then chain
    // a(app) and a(user), and attach the same callback twice, once typed as c0 and once as b0. The
    // chain's result is cast back to the concrete operation type.
    r0 operation =
        (r0) new r0(authCredential, userLanguage)
            .a(firebaseApp)
            .a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback)
            .a(callback);

    // b(operation) yields the request task, and the private a(Task, m) chains the r continuation
    // over it with the same operation as its argument.
    return a(b(operation), operation);
  }

  public final Task<Void> c(final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser,
      final String phoneNumber,
      final com.google.firebase.auth.internal.b0 callback) {
    // Same user-bound pattern with h2 built from the phone number string; the task carries no
    // value.
    h2 operation =
        (h2) new h2(phoneNumber)
            .a(firebaseApp)
            .a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback)
            .a(callback);

    return a(b(operation), operation);
  }

  public final Task<Void> d(
      final FirebaseApp firebaseApp,
      final String verificationCode,
      final @Nullable String userLanguage) {
    // No user or callback is attached here; q only receives the app.
    q operation =
        (q) new q(verificationCode,
            userLanguage).a(firebaseApp);

    return a(b(operation), operation);
  }

  public final Task<String> e(final FirebaseApp firebaseApp,
      final String email, @Nullable String userLanguage) {

    // As with q, the operation only receives the app; its task yields a String.
    n2 operation =
        (n2) new n2(email, userLanguage).a(firebaseApp);

    return a(b(operation), operation);
  }

  public final Task<AuthResult> d(final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, final String providerId,
      final com.google.firebase.auth.internal.b0 callback) {
    // Throws through Preconditions if any argument is null or providerId is empty, before the
    // user's provider list is read.
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotEmpty(providerId);
    Preconditions.checkNotNull(firebaseUser);
    Preconditions.checkNotNull(callback);

    List<String> providers = firebaseUser.d();
    // Proceeds only if the list is null or contains providerId, and user.e() is false; every other
    // case falls through to the 17016 failure. For example, providers ["google.com"] with
    // providerId "password" fails, while a null list lets any id reach the switch.
    if (providers == null || providers.contains(providerId)) {
      if (!firebaseUser.e()) {

        switch (providerId) {
          // "password" gets its own operation a2, which takes no id; any other id, such as
          // "google.com", is passed into c2.
          case "password":
            a2 passwordOperation = (a2) new a2()
                .a(firebaseApp).a(firebaseUser).a((com.google.firebase.auth.internal.c0) callback).a(callback);
            return a(b(passwordOperation), passwordOperation);
          default:
            c2 operation = (c2) new c2(providerId)
                .a(firebaseApp).a(firebaseUser).a((com.google.firebase.auth.internal.c0) callback).a(callback);
            return a(b(operation), operation);
        }
      }

    }

    // Returns a task that has already failed, built by v2 from a status carrying providerId, so no
    // request is sent.
    return Tasks.forException(v2.a(new Status(17016, providerId)));
  }

  public final Task<com.google.firebase.auth.p> a(final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser,
      final String userLanguage,
      final com.google.firebase.auth.internal.b0 callback) {
    f0 operation =
        (f0) new f0(userLanguage)
            .a(firebaseApp)
            .a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback)
            .a(callback);

    // Unlike most methods here, the task comes from the one-argument a(...) rather than b(...);
    // f0, d0, a0 and g1 take this route.
    return a(a(operation), operation);
  }

  public final Task<com.google.firebase.auth.a_2> c(
      final FirebaseApp firebaseApp,
      final String email,
      final @Nullable String userLanguage) {

    s operation =
        (s) new s(email, userLanguage).a(firebaseApp);

    return a(b(operation), operation);
  }

  public final Task<Void> b(final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser,
      final String email,
      final com.google.firebase.auth.internal.b0 callback) {

    f2 operation =
        (f2) new f2(email)
            .a(firebaseApp)
            .a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback)
            .a(callback);

    return a(b(operation), operation);
  }

  public final Task<com.google.firebase.auth.w> b(
      final FirebaseApp firebaseApp,
      final String email,
      final @Nullable String userLanguage) {

    d0 operation =
        (d0) new d0(email, userLanguage).a(firebaseApp);

    return a(a(operation), operation);
  }

  public final Task<com.google.firebase.auth.u> a(
      final FirebaseApp firebaseApp,
      final String value,
      final @Nullable String userLanguage) {

    a0 operation =
        (a0) new a0(value, userLanguage).a(firebaseApp);

    return a(a(operation), operation);
  }

  public final Task<Void> b(
      final FirebaseApp firebaseApp, final String email,
      final ActionCodeSettings settings,
      final @Nullable String userLanguage) {

    // This changes the caller's settings object before it is handed to k1, so settings must be
    // non-null. The password-reset overload reuses k1 with PASSWORD_RESET and a different name
    // string.
    settings.a(zzfw.EMAIL_SIGNIN);

    k1 operation =
        (k1) new k1(email, settings,
            userLanguage, "sendSignInLinkToEmail").a(firebaseApp);

    return a(b(operation), operation);
  }

  public final Task<Void> a(
      final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser,
      final PhoneAuthCredential phoneAuthCredential,
      final com.google.firebase.auth.internal.b0 callback) {

    // j2 takes the phone credential and follows the same user-bound chain.
    j2 updatePhoneCredentialOperation =
        (j2) new j2(phoneAuthCredential).a(firebaseApp)
            .a(firebaseUser).a((com.google.firebase.auth.internal.c0) callback).a(callback);

    return a(b(updatePhoneCredentialOperation), updatePhoneCredentialOperation);
  }

  public final Task<AuthResult> a(
      final FirebaseApp firebaseApp, final String providerId,
      final String idToken, final String userLanguage,
      final com.google.firebase.auth.internal.c0 callback) {

    // Without a user, the callback is attached only as c0; w, u1, s1, w1, q1, y1 and o1 all share
    // this shape.
    w operation =
        (w) new w(providerId, idToken, userLanguage).a(firebaseApp).a(callback);

    return a(b(operation), operation);
  }

  public final Task<AuthResult> b(
      final FirebaseApp firebaseApp, final String email,
      final String emailLink, final @Nullable String userLanguage,
      final com.google.firebase.auth.internal.c0 callback) {

    u1 operation =
        (u1) new u1(email, emailLink, userLanguage).a(firebaseApp).a(callback);

    return a(b(operation), operation);
  }

  public final Task<AuthResult> a(
      final FirebaseApp firebaseApp, final String email,
      final @Nullable String password, final com.google.firebase.auth.internal.c0 callback) {

    // password may be null here, and it is passed to s1 as given.
    s1 operation =
        (s1) new s1(email, password).a(firebaseApp).a(callback);

    return a(b(operation), operation);
  }

  public final Task<AuthResult> a(
      final FirebaseApp firebaseApp, final EmailAuthCredential emailCredential,
      final com.google.firebase.auth.internal.c0 callback) {

    w1 operation =
        (w1) new w1(emailCredential).a(firebaseApp).a(callback);

    return a(b(operation), operation);
  }

  public final Task<AuthResult> a(
      final FirebaseApp firebaseApp, final AuthCredential authCredential,
      final @Nullable String userLanguage, final com.google.firebase.auth.internal.c0 callback) {

    q1 operation =
        (q1) new q1(authCredential, userLanguage).a(firebaseApp)
            .a(callback);

    return a(b(operation), operation);
  }

  public final Task<AuthResult> a(
      final FirebaseApp firebaseApp, final PhoneAuthCredential phoneCredential,
      final @Nullable String userLanguage, final com.google.firebase.auth.internal.c0 callback) {

    y1 operation =
        (y1) new y1(phoneCredential, userLanguage).a(firebaseApp)
            .a(callback);

    return a(b(operation), operation);
  }

  public final Task<Void> a(
      final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, final String email,
      final String password, final @Nullable String userLanguage,
      final com.google.firebase.auth.internal.b0 callback) {

    // Takes the same arguments as the z0 overload below but yields Void instead of AuthResult.
    x0 operation =
        (x0) new x0(email, password, userLanguage)
            .a(firebaseApp)
            .a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback)
            .a(callback);

    return a(b(operation), operation);
  }

  public final Task<AuthResult> b(
      final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, final String email,
      final String password, final String userLanguage,
      final com.google.firebase.auth.internal.b0 callback) {

    z0 operation =
        (z0) new z0(email, password, userLanguage)
            .a(firebaseApp)
            .a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback)
            .a(callback);

    return a(b(operation), operation);
  }

  public final Task<Void> a(
      final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, final AuthCredential authCredential,
      @Nullable final String userLanguage, final com.google.firebase.auth.internal.b0 callback) {

    // p0's d() keeps the result only when the returned account's uid matches d's uid, ignoring
    // case.
    p0 reauthOperation =
        (p0) new p0(authCredential,
            userLanguage).a(firebaseApp).a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback).a(callback);

    return a(b(reauthOperation), reauthOperation);
  }

  public final Task<AuthResult> b(
      final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, final EmailAuthCredential authCredential,
      final com.google.firebase.auth.internal.b0 callback) {

    v0 operation =
        (v0) new v0(authCredential).a(firebaseApp).a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback).a(callback);

    return a(b(operation), operation);
  }

  public final Task<Void> a(
      final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, final EmailAuthCredential authCredential,
      final com.google.firebase.auth.internal.b0 callback) {

    t0 operation =
        (t0) new t0(authCredential).a(firebaseApp).a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback).a(callback);

    return a(b(operation), operation);
  }

  public final Task<AuthResult> a(
      final FirebaseApp firebaseApp, final com.google.firebase.auth.internal.c0 callback,
      final @Nullable String userLanguage) {

    o1 signInAnonymouslyOperation =
        (o1) new o1(userLanguage)
            .a(firebaseApp)
            .a(callback);

    // o1 receives only the language code, the app and the c0 callback.
    return a(b(signInAnonymouslyOperation), signInAnonymouslyOperation);
  }

  public final Task<AuthResult> b(final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, final PhoneAuthCredential phoneNumber,
      final @Nullable String userLanguage, final com.google.firebase.auth.internal.b0 callback) {

    // e1 yields AuthResult, while b1 in the next overload takes the same inputs and yields Void.
    e1 operation =
        (e1) new e1(phoneNumber, userLanguage).a(firebaseApp).a(firebaseUser).a(
            (com.google.firebase.auth.internal.c0) callback).a(callback);

    return a(b(operation), operation);
  }

  public final Task<Void> a(final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, final PhoneAuthCredential phoneNumber,
      final @Nullable String userLanguage, final com.google.firebase.auth.internal.b0 callback) {

    b1 operation =
        (b1) new b1(phoneNumber, userLanguage).a(firebaseApp).a(firebaseUser).a(
            (com.google.firebase.auth.internal.c0) callback).a(callback);

    return a(b(operation), operation);
  }

  public final void a(
      final FirebaseApp firebaseApp, zzfg verificationRequest,
      PhoneAuthProvider.a_2 callbacks, @Nullable Activity activity, Executor executor) {

    // Callbacks, activity and executor are handed to p2 through a single a(...) call.
    p2 operation =
        (p2) new p2(verificationRequest).a(firebaseApp).a(callbacks,
            activity, executor);

    // The chained task is dropped, so this method returns nothing to the caller.
    a(b(operation), operation);
  }

  public final Task<Void> a(final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, UserProfileChangeRequest request,
      final com.google.firebase.auth.internal.b0 callback) {
    // l2 wraps the profile change request and follows the user-bound chain.
    l2 operation =
        (l2) new l2(request)
            .a(firebaseApp).a(firebaseUser).a((com.google.firebase.auth.internal.c0) callback).a(callback);

    return a(b(operation), operation);
  }

  public final Task<AuthResult> a(
      final FirebaseApp firebaseApp,
      final FirebaseUser firebaseUser, final AuthCredential authCredential,
      final com.google.firebase.auth.internal.b0 callback) {

    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(authCredential);
    Preconditions.checkNotNull(firebaseUser);
    Preconditions.checkNotNull(callback);

    // If the user's list already contains the credential's provider, the call fails at once with
    // 17015; a null list skips this check.
    List<String> providers = firebaseUser.d();
    if (providers != null && providers.contains(authCredential.getProvider())) {
      return Tasks.forException(v2.a(new Status(17015)));
    }

    if (authCredential instanceof EmailAuthCredential) {
      EmailAuthCredential emailCredential = (EmailAuthCredential) authCredential;
      // Email credentials branch on emailCredential.e(): false goes to h0 and true goes to n0.
      if (!emailCredential.e()) {
        h0 operation =
            (h0) new h0(emailCredential)
                .a(firebaseApp)
                .a(firebaseUser)
                .a((com.google.firebase.auth.internal.c0) callback)
                .a(callback);

        return a(b(operation), operation);
      } else {

        n0 operation =
            (n0) new n0(emailCredential)
                .a(firebaseApp)
                .a(firebaseUser)
                .a((com.google.firebase.auth.internal.c0) callback)
                .a(callback);

        return a(b(operation), operation);
      }
    }

    // Phone credentials go to l0. The specific types are tested before the general case, so
    // reordering these checks would send them to j0.
    if (authCredential instanceof PhoneAuthCredential) {
      PhoneAuthCredential phoneCredential = (PhoneAuthCredential) authCredential;
      l0 operation =
          (l0) new l0(phoneCredential)
              .a(firebaseApp)
              .a(firebaseUser)
              .a((com.google.firebase.auth.internal.c0) callback)
              .a(callback);

      return a(b(operation), operation);
    }

    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(authCredential);
    Preconditions.checkNotNull(firebaseUser);
    Preconditions.checkNotNull(callback);
    // Any other credential type falls back to j0.
    j0 operation =
        (j0) new j0(authCredential)
            .a(firebaseApp)
            .a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback)
            .a(callback);

    return a(b(operation), operation);
  }

  @NonNull
  public final Task<Void> a(FirebaseApp firebaseApp,
      FirebaseUser firebaseUser, com.google.firebase.auth.internal.b0 callback) {

    // g1 needs no extra arguments and, like f0, gets its task from a(...).
    g1 operation =
        (g1) new g1().a(firebaseApp).a(firebaseUser)
            .a((com.google.firebase.auth.internal.c0) callback).a(callback);

    return a(a(operation), operation);
  }

  @NonNull
  public final Task<Void> a(FirebaseUser firebaseUser,
      com.google.firebase.auth.internal.f_2 callback) {

    // No app is attached; the f_2 callback is passed to two a(...) overloads in turn.
    y operation =
        (y) new y().a(firebaseUser).a(callback).a(callback);

    return a(b(operation), operation);
  }

  @NonNull
  public final Task<Void> a(String languageCode) {

    // Only the language code is set: no app, user or callback is attached, and no cast is needed
    // because no chain is applied.
    m1 operation = new m1(languageCode);
    return a(b(operation), operation);
  }

  public final Task<Void> a(final FirebaseApp firebaseApp,
      final @Nullable ActionCodeSettings actionCodeSettings,
      final String userLanguage) {

    // actionCodeSettings may be null here, unlike the two k1 overloads, which call a method on it.
    i1 operation =
        (i1) new i1(userLanguage,
            actionCodeSettings).a(firebaseApp);

    return a(b(operation), operation);
  }

  public final Task<Void> a(
      final FirebaseApp firebaseApp, final String email,
      final ActionCodeSettings actionCodeSettings,
      final @Nullable String userLanguage) {

    // Sets the reset mode on the caller's settings before k1 reads them; the name
    // "sendPasswordResetEmail" is what distinguishes this k1 from the sign-in-link one.
    actionCodeSettings.a(zzfw.PASSWORD_RESET);

    k1 operation =
        (k1) new k1(email, actionCodeSettings,
            userLanguage, "sendPasswordResetEmail").a(firebaseApp);

    return a(b(operation), operation);
  }

  public final Task<Void> a(final FirebaseApp firebaseApp,
      final String oobCode, final String newPassword,
      final @Nullable String userLanguage) {

    // The oob code and new password go straight into u along with the language.
    u operation =
        (u) new u(oobCode, newPassword, userLanguage).a(firebaseApp);

    return a(b(operation), operation);
  }

  @NonNull
  @VisibleForTesting
  static com.google.firebase.auth.internal.zzk a(
      FirebaseApp firebaseApp, zzeo response) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(response);
    // The list always starts with an entry built from the response itself under "firebase",
    // followed by one entry per item of response.zzer() in order. A null or empty list leaves only
    // that first entry; two items give three entries.
    List<zzg> providerData = new ArrayList<>();
    providerData.add(new zzg(response, "firebase"));
    List<zzey> providers = response.zzer();
    if (providers != null && !providers.isEmpty()) {
      for (int i = 0; i < providers.size(); i++) {
        providerData.add(new zzg(providers.get(i)));
      }
    }
    com.google.firebase.auth.internal.zzk firebaseUser =
        new com.google.firebase.auth.internal.zzk(firebaseApp, providerData);
    // After construction the user is filled from the same response: the last sign-in and creation
    // times, the new-user flag, zzdn, and the value t.a derives from zzbc.
    firebaseUser.a(new zzm(response.getLastSignInTimestamp(), response.getCreationTimestamp()
    ));
    firebaseUser.c(response.isNewUser());
    firebaseUser.a(response.zzdn());
    firebaseUser.zzb(t.a(response.zzbc()));
    return firebaseUser;
  }

  @NonNull
  @VisibleForTesting
  private final <ResultT> Task<ResultT> a(Task<ResultT> authenticationTask,
      m<t2, ResultT> resultContinuation) {
    // continueWithTask runs an r built from this dispatcher and the operation once the request
    // task completes, and callers receive the task it returns.
    return authenticationTask.continueWithTask(new r(this,
        resultContinuation));
  }
}
