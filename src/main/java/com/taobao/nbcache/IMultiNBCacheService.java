/*
 * Defines a Binder cache interface whose calls each name a block and act on keys in it, plus a
 * Stub that turns incoming transactions into calls on those methods. For each code the Stub checks
 * the interface token, reads the arguments in a fixed order, calls the implementation, then writes
 * a no-exception marker and the result. Callers must write arguments in that same order and read
 * the reply the same way.
 */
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

		/**
		 * Transaction codes must match the numbers a caller sends; each selects one case in
		 * onTransact, and unknown codes fall through to Binder's own handling.
		 */
		static final int TRANSACTION_setCacheDir = 1;
		static final int TRANSACTION_readCache = 2;
		static final int TRANSACTION_writeCache = 3;
		static final int TRANSACTION_removeKey = 4;
		static final int TRANSACTION_clearBlock = 5;
		static final int TRANSACTION_updateConfig = 6;

		public Stub() {
			// Registers this object under the descriptor so a same-process lookup by that
			// descriptor can return it directly instead of a proxy.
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
				String cacheDir = data.readString();
				boolean result = setCacheDir(cacheDir);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_readCache: {
				data.enforceInterface(DESCRIPTOR);
				String blockName = data.readString();
				String key = data.readString();
				byte[] result = readCache(blockName,key);
				reply.writeNoException();
				reply.writeByteArray(result);
				break;
			}
			case TRANSACTION_writeCache: {
				data.enforceInterface(DESCRIPTOR);
				String blockName = data.readString();
				String key = data.readString();
				byte[] value = data.createByteArray();
				// Booleans travel as ints: any nonzero value means overwrite is allowed, and every
				// boolean result is written back as 1 or 0.
				boolean allowOverwrite = (0 != data.readInt());
				int compressMode = data.readInt();
				boolean result = writeCache(blockName,key, value, allowOverwrite, compressMode);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_removeKey: {
				data.enforceInterface(DESCRIPTOR);
				String blockName = data.readString();
				String key = data.readString();
				boolean result = removeKey(blockName,key);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_clearBlock: {
				data.enforceInterface(DESCRIPTOR);
				String blockName = data.readString();
				
				boolean result = clearBlock(blockName);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_updateConfig: {
				data.enforceInterface(DESCRIPTOR);
				String blockName = data.readString();
				ConfigObject config;
				// The config is preceded by an int flag; zero means no object follows and the
				// implementation receives null, otherwise the fields are read with ConfigObject's
				// parcel layout.
				if (0 != data.readInt()) {
					config = ConfigObject.CREATOR.createFromParcel(data);
				} else {
					config = null;
				}
				boolean result = updateConfig(blockName,config);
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
