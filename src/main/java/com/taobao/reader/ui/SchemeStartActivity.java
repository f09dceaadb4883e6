package com.taobao.reader.ui;

/**
 * 用于处理Scheme的入口Activity
 */
public class SchemeStartActivity extends MainActivity {
}
