/*
 * Bound service that lets other processes report short-lived int tokens and query two flags over
 * raw Binder transactions. The binder records each report under the caller's pid, storing the
 * caller's uid and an expiry time for the token. Two other transaction codes each return one flag
 * as a one-element boolean array. All state is static, so every binder instance and every bind
 * share the same token table and flags.
 */
package com.taobao.android.sso.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import unnamed.TokenInfo;

public class PidGetterService extends Service {
  public static final int PID_INVALIDATE_TIME = 60000;
  public static final int REPORT_PID = 1;
  public static final int FETCH_GETAUTHTOKEN_PIDSTATE = 2;
  public static final int FETCH_ADDACCOUNT_PIDSTATE = 3;

  /**
   * Keyed by calling pid. The REPORT_PID branch locks on this array while it reads and writes it.
   */
  public static SparseArray<TokenInfo> sTokenArray = new SparseArray<TokenInfo>();
  /**
   * Read by transaction codes 2 and 3. Both start true, and no code in this class changes them.
   */
  public static boolean sIsGetAuthTokenHasPid = true;
  public static boolean sIsAddAccountHasPid = true;
  private IBinder mPidGetter;

  /**
   * The binder is created on the first bind, and every later bind returns that same instance.
   */
  public IBinder onBind(Intent intent)
  {
    Log.v("sso", "PidGetterService binded");
    if (this.mPidGetter == null) {
      this.mPidGetter = new PidBinder();
    }
    return this.mPidGetter;
  }

  public void onStart(Intent intent, int startId)
  {
    Log.v("sso", "PidGetterService started");
    super.onStart(intent, startId);
  }

  public void onDestroy()
  {
    Log.v("sso", "PidGetterService stoped");
    super.onDestroy();
  }

  class PidBinder extends Binder {
    PidBinder() { }

    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException { int token;
      int callingPid;
      int callingUid;
      boolean[] tmpArray;
      if (code == PidGetterService.REPORT_PID) {
        token = data.readInt();
        // Identity comes from Binder, not from the parcel, so a caller cannot claim another
        // process's pid or uid.
        callingPid = Binder.getCallingPid();
        callingUid = Binder.getCallingUid();
        synchronized (PidGetterService.sTokenArray) {
        // One entry per pid. Repeated reports add tokens to it, and reporting the same token again
        // overwrites its expiry. For example, a report at time 1000 stores 61000.
        TokenInfo tokenInfo = PidGetterService.sTokenArray.get(callingPid);
        if (tokenInfo == null) {
          tokenInfo = new TokenInfo();
          PidGetterService.sTokenArray.put(callingPid, tokenInfo);
        }
        tokenInfo.pid = callingPid;
        tokenInfo.uid = callingUid;
        // the reported token stays valid for PID_INVALIDATE_TIME ms
        tokenInfo.tokenExpireTimes.put(token, System.currentTimeMillis() + 60000L);
        }
        return true; }
      if (code == PidGetterService.FETCH_GETAUTHTOKEN_PIDSTATE) {
        // The client reads the reply as a boolean array of length one.
        tmpArray = new boolean[] { PidGetterService.sIsGetAuthTokenHasPid };
        reply.writeBooleanArray(tmpArray);
        return true; }
      if (code == PidGetterService.FETCH_ADDACCOUNT_PIDSTATE)
      {
        tmpArray = new boolean[] { PidGetterService.sIsAddAccountHasPid };
        reply.writeBooleanArray(tmpArray);
        return true; }
      // Any other code goes to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
  }
}
