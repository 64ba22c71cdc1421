/*
 * Binder callback interface extending IInterface. Each method carries one kind of reply, from
 * Status failures to tokens, account data, phone credentials or plain strings, and several take no
 * argument. Every method declares RemoteException, since calls go through the Binder IPC layer.
 */
package com.google.firebase.auth.z.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzdx;
import com.google.android.gms.internal.firebase_auth.zzdz;
import com.google.android.gms.internal.firebase_auth.zzee;
import com.google.android.gms.internal.firebase_auth.zzeo;
import com.google.android.gms.internal.firebase_auth.zzeu;
import com.google.android.gms.internal.firebase_auth.zzfb;
import com.google.firebase.auth.PhoneAuthCredential;

public interface b3 extends IInterface {

  void a(Status status) throws RemoteException;

  /**
   * Carries a failure Status together with a phone credential, unlike a(Status), which carries the
   * status alone.
   */
  void a(Status status, PhoneAuthCredential phoneAuthCredential)
      throws RemoteException;

  void a(zzdx userResult) throws RemoteException;

  void a(zzdz accountResult) throws RemoteException;

  void a(zzee providersResult) throws RemoteException;

  void a(zzeu tokenResult) throws RemoteException;

  void a(zzeu tokenResult, zzeo userResult) throws RemoteException;

  void a(zzfb response) throws RemoteException;

  void a(PhoneAuthCredential phoneAuthCredential) throws RemoteException;

  void a(String value) throws RemoteException;

  void b(String value) throws RemoteException;

  void e() throws RemoteException;

  void f() throws RemoteException;

  void zzca(String verificationId) throws RemoteException;

  void zzea() throws RemoteException;

}
