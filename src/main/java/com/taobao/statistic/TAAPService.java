/*
 * Defines a one-method Binder interface that sends a string request to another process and gets a
 * string reply. Stub answers the descriptor query itself. For code 1 it checks the descriptor,
 * reads the argument and calls request, then writes a no-exception marker and the result. Other
 * codes go to Binder.
 */
package com.taobao.statistic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface TAAPService extends IInterface
{
  public abstract String request(String paramString)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements TAAPService
  {
    public Stub()
    {
      attachInterface(this, "com.taobao.statistic.TAAPService");
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.taobao.statistic.TAAPService");
        return true;
      // Code 1 leaves the switch with no body, so control falls through to the request handling
      // below.
      case 1:
      }
      data.enforceInterface("com.taobao.statistic.TAAPService");
      String _arg0 = data.readString();
      String _result = request(_arg0);
      reply.writeNoException();
      reply.writeString(_result);
      return true;
    }
  }
}
