package com.taobao.securityjni.impl;

import android.content.ContextWrapper;

import com.taobao.securityjni.a_2;
import com.taobao.securityjni.intelface.ISESecurity;
import com.taobao.securityjni.tools.e_2;

/**
 * 接口实现类
 */
public class SESecurityImpl implements ISESecurity {

	/**
	 * 初始化检查
	 */
	public void SOInitCheck() {
		// 校验
		a_2.a();
	}

	/**
	 * Returns the delegate's result as is, with bookId passed unchanged.
	 */
	public boolean SOValidateSha256(String bookId) {
		return e_2.a(bookId);
	}

	public boolean SOCredibleCheck(ContextWrapper context) {
		// Same delegation; the context is passed unchanged.
		return e_2.a(context);
	}
}
