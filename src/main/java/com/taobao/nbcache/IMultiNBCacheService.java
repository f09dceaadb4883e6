package com.taobao.nbcache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMultiNBCacheService extends IInterface {
	/**
	 * 设置队列缓存路径
	 */
	boolean setCacheDir(String blockName) throws RemoteException;

	/**
	 * 读取制定key缓存数据
	 */
	byte[] readCache(String blockName,String key) throws RemoteException;

	/**
	 * 写入指定key的缓存数据
	 */
	boolean writeCache(String blockName,String key, byte[] value, boolean allowOverwrite,int flags)
			throws RemoteException;

	/**
	 * 删除指定的key数据
	 */
	boolean removeKey(String blockName,String key) throws RemoteException;

	/**
	 * 清理缓存
	 */
	boolean clearBlock(String blockName) throws RemoteException;
	/**
	 * 根据blockname更新配置文件
	 */
	boolean updateConfig(String blockName,ConfigObject config) throws RemoteException;
	
	public static abstract class Stub extends Binder implements
			IMultiNBCacheService {
		private static final String DESCRIPTOR = "com.taobao.nbcache.IMultiNBCacheService";

		static final int TRANSACTION_setCacheDir = 1;
		static final int TRANSACTION_readCache = 2;
		static final int TRANSACTION_writeCache = 3;
		static final int TRANSACTION_removeKey = 4;
		static final int TRANSACTION_clearBlock = 5;
		static final int TRANSACTION_updateConfig = 6;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_setCacheDir: {
				data.enforceInterface(DESCRIPTOR);
				String arg0 = data.readString();
				boolean result = setCacheDir(arg0);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_readCache: {
				data.enforceInterface(DESCRIPTOR);
				String arg1 = data.readString();
				String arg0 = data.readString();
				byte[] result = readCache(arg1,arg0);
				reply.writeNoException();
				reply.writeByteArray(result);
				break;
			}
			case TRANSACTION_writeCache: {
				data.enforceInterface(DESCRIPTOR);
				String arg0 = data.readString();
				String arg1 = data.readString();
				byte[] arg2 = data.createByteArray();
				boolean arg3 = (0 != data.readInt());
				int arg4 = data.readInt();
				boolean result = writeCache(arg0,arg1, arg2, arg3, arg4);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_removeKey: {
				data.enforceInterface(DESCRIPTOR);
				String arg1 = data.readString();
				String arg0 = data.readString();
				boolean result = removeKey(arg1,arg0);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_clearBlock: {
				data.enforceInterface(DESCRIPTOR);
				String arg0 = data.readString();
				
				boolean result = clearBlock(arg0);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_updateConfig: {
				data.enforceInterface(DESCRIPTOR);
				String arg0 = data.readString();
				ConfigObject arg1;
				if (0 != data.readInt()) {
					arg1 = ConfigObject.CREATOR.createFromParcel(data);
				} else {
					arg1 = null;
				}
				boolean result = updateConfig(arg0,arg1);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);

				break;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
			return true;
		}
	}
}
