/*
 * Gives a typed view of a server reply on top of HttpResponse. The constants list the numeric
 * result codes the server can return. isSuccess compares getStatus() with RESULT_OK. The other
 * methods pass the body text to the inherited parse helpers. timestamp has no setter in this
 * class, so it stays null unless something outside it assigns it.
 */
package com.taobao.reader.task.http.response.json;


import java.util.List;

public class BaseResponseDO extends HttpResponse {

    // Common Result Code
    public final static int RESULT_SEVER_EXECPTION = -1;
    /**
     * Codes 0 to 10 cover general outcomes; codes from 1002 up are tied to particular features.
     */
    public final static int RESULT_OK = 0;
    public final static int RESULT_CONTENT_NO_UPDATE = 1;
    public final static int RESULT_PARAMETER_ERROR = 2;
    public final static int RESULT_JSON_FORMAT_ERROR = 3;
    public final static int RESULT_NUMBER_PARSE_ERROR = 4;
    public final static int RESULT_BOOK_NOT_EXIST = 5;
    public final static int RESULT_BOOK_DELETED = 6;
    public final static int RESULT_POINTS_NOT_SUPPORT = 7;
    public final static int RESULT_BOOK_DOWNSHELF = 8;
    public final static int RESULT_BOOK_NOT_ON_SHELF = 9;
    public final static int RESULT_NOT_DATA_ERROR = 10;

    public final static int RESULT_NO_GIFT = 1002;

    // 未登陆
    public final static int RESULT_NOT_LOGIN = 1003;
    // 不是vip
    public final static int RESULT_NOT_VIP = 1004;
    // 已经是vip用户
    public final static int RESULT_ALREADY_VIP = 1005;
    public final static int RESULT_BOOK_ADD_SHELF_FAILED = 1006;
    // 书籍下架从书架删除书籍服务器存储失败
    public final static int RESULT_BOOK_OFF_SHELF_FAILED = 1007;
    // 书籍查询服务出错，如找不到该书等
    public final static int RESULT_BOOK_SEARCH_FAILED = 1008;
    // 服务器不暂存识别值
    public final static int RESULT_SERVER_NO_BACKUP = 1010;
    // 客户端再次向服务端发出请求
    public final static int RESULT_BOOK_ALREADY_REQUEST = 1011;

    // comments
    public final static int RESULT_COMMENTS_GET_FAILED = 1018;
    public final static int RESULT_COMMENT_CONTENT_FAILED = 1019;// 评论正文
    public final static int RESULT_ADD_MESSAGE_FAILED = 1020;// 首页消息增加，失败
    private String timestamp;

    /**
     * Success is judged by getStatus(), not by getResultCode(); only a status of 0 counts.
     */
    public boolean isSuccess() {
        return getStatus() == RESULT_OK;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getResultCode() {
        return super.getResultCode();
    }

    public String getMessage() {
        return super.getMessage(); // 出错时，返回的消息
    }

    /**
     * Returns the raw body unparsed; callers use toObject or toObjects for typed values.
     */
    public String getData() {
        return getBody();
    }

    /**
     * Passes the body and the target class to parseObject for one object; toObjects hands the same
     * pair to parseArray and gets a List.
     */
    public <T> T toObject(Class<T> clazz) {
        return parseObject(getBody(), clazz);
    }

    public <T> List<T> toObjects(Class<T> clazz) {
        return parseArray(getBody(), clazz);
    }
}
