/*
 * Holds one buyer comment as public string fields, added to what ItemDataObject carries; nothing
 * here parses or checks them.
 */
package com.taobao.business.comment.dataobject;

import android.taobao.common.dataobject.ItemDataObject;

/**
 * One buyer's comment on an item.
 */
public class CommentItem extends ItemDataObject {
	public String buyerID;
	public String buyerNick;
	public String buyerRank;
	public String annoy;
	public String rateType;
	public String content;
	public String date;
	public String reply;
	public String sku;
}
