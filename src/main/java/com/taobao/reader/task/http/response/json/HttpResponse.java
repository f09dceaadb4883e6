/*
 * Models the shared envelope of JSON replies: a status, a result code, a message and a raw body
 * string, plus named code constants. isSuccess looks only at status. toObject parses the body into
 * a class the caller chooses, using the inherited parseObject.
 */
package com.taobao.reader.task.http.response.json;

import unnamed.JsonUtils;

public class HttpResponse extends JsonUtils {

	/** 错误码，成功 */
	public static final int RESULT_OK = 0;

	public static final int RESULT_CONTENT_NO_UPDATE = 1;

	/** 错误码，接口的参数错误 */
	public static final int RESULT_PARAMETER_ERROR = 2;

	public static final int RESULT_JSON_FORMAT_ERROR = 3;

	public static final int RESULT_NUMBER_PARSE_ERROR = 4;

	public static final int RESULT_BOOK_NOT_EXIST = 5;

	public static final int RESULT_BOOK_DELETED = 6;
	

	public static final int RESULT_POINTS_NOT_SUPPORT = 7;
	
	public static final int RESULT_BOOK_DOWNSHELF = 8;
	
	public static final int RESULT_BOOK_NOT_ON_SHELF = 9;
	
	public static final int RESULT_NOT_DATA_ERROR = 10;
	
	/**
	 * The only negative code. The others run from 0 to 10 and from 1002 to 1020, with gaps.
	 */
	public static final int RESULT_SEVER_EXECPTION = -1;

	// 用户未登陆
	public static final int RESULT_NOT_LOGIN = 1003;

	/** 非VIP用户 */
	public static final int RESULT_NOT_VIP = 1004;

	/** 已经是VIP用户 */
	public static final int RESULT_ALREADY_VIP = 1005;
	
	public static final int RESULT_BOOK_ADD_SHELF_FAILED = 1006;
	
	public static final int RESULT_BOOK_OFF_SHELF_FAILED = 1007;
	
	public static final int RESULT_BOOK_SEARCH_FAILED = 1008;
	public static final int RESULT_SERVER_NO_BACKUP = 1010;
	
	//对此书已经进行过领取VIP免费请求
	public static final int RESULT_BOOK_ALREADY_REQUEST = 1011;
	
	public static final int RESULT_NO_GIFT = 1002;

	// 评论获取失败
	public static final int RESULT_COMMENTS_GET_FAILED = 1018;

	// 评论内容有问题
	public static final int RESULT_COMMENT_CONTENT_FAILED = 1019;

	// 留言发送失败
	public static final int RESULT_ADD_MESSAGE_FAILED = 1020;

	private int status;

	private int resultCode;

	private String message;
	
	private String body;

	/**
	 * True only when status is 0. resultCode plays no part.
	 */
	public boolean isSuccess() {
		return status == RESULT_OK;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Stores the message, the same as setMessage.
	 */
	public void getMessage(String message) {
		this.message = message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
	
    /**
     * The body stays a raw string until a caller names the target class. Parsing happens on each
     * call.
     */
    public <T> T toObject(Class<T> clsz) {
    	return parseObject(body, clsz);
    }
}
