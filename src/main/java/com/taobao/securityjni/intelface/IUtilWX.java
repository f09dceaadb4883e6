/*
 * Declares a contract of paired byte-array and String operations: EncryptData takes data and a
 * key, while Get and Put each come in forms with and without a DataContext argument.
 */
package com.taobao.securityjni.intelface;

import com.taobao.securityjni.tools.DataContext;

public interface IUtilWX
{
    public abstract byte[] EncryptData(byte[] data, byte[] key);

    public abstract String EncryptData(String data, String key);

    public abstract byte[] Get(byte[] data);

    public abstract byte[] Get(byte[] data, DataContext context);

    public abstract String Get(String data);

    public abstract String Get(String data, DataContext context);

    public abstract byte[] Put(byte[] data);

    public abstract byte[] Put(byte[] data, DataContext context);

    public abstract String Put(String data);

    public abstract String Put(String data, DataContext context);
}
