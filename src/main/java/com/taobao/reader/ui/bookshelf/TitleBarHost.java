package com.taobao.reader.ui.bookshelf;

/**
 * A screen whose title bar switches between the normal bookshelf look and the edit look.
 */
public interface TitleBarHost {

	enum TitleBarStatus {
		Normal,
		Editting
	}
}
