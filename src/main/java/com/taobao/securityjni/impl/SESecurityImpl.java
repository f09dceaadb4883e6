/*
 * Implements ISESecurity by forwarding each call to static helpers. The load check goes to
 * SecurityLibrary; book-id hash validation and the context credibility check go to
 * SecurityValidator.
 */
package com.taobao.securityjni.impl;

import android.content.ContextWrapper;

import com.taobao.securityjni.SecurityLibrary;
import com.taobao.securityjni.intelface.ISESecurity;
import com.taobao.securityjni.tools.SecurityValidator;

/**
 * 接口实现类
 */
public class SESecurityImpl implements ISESecurity {

	/**
	 * 初始化检查
	 */
	public void SOInitCheck() {
		// 校验
		SecurityLibrary.checkLoaded();
	}

	public boolean SOValidateSha256(String bookId) {
		return SecurityValidator.validateSha256(bookId);
	}

	public boolean SOCredibleCheck(ContextWrapper context) {
		return SecurityValidator.isCredible(context);
	}
}
