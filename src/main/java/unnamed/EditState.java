package unnamed;

/**
 * NORMAL is the non-editing state; the other two are editing modes.
 */
public enum EditState {

	NORMAL,				//未开始编辑
	EDITIONG,			//编辑模式
	FILTERING			//批量选择模式
}
