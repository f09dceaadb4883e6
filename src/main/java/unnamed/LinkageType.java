package unnamed;

/**
 * 组件联动类型
 */
public enum LinkageType {

	UNKOWN, // 未知
	/**
	 * LinkageBinder assigns this to components listed in the linkage "request" array.
	 */
	REQUEST, // 请求联动 
	REFRESH, // 刷新回调 

}
