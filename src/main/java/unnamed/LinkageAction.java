package unnamed;

/**
 * 联动动作
 */
public enum LinkageAction {
	/* 刷新表单 */
	REFRESH, 
	/* 请求 */
	REQUEST, 
}
