package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Lets drag code hit-test an item, draw its drag image, highlight it and ask whether it accepts a
 * merge.
 */
public interface DragItem {

	enum ItemStatus {
		NORMAL,
		DRAGED,
		ACTIVED
	}

	// 是否能移动到文件作的内部
	boolean allowMerge();
	// 鼠标进入拖动元素显示的效果
	void gotoActive();
	// 恢复原始状态
	void deActive();

	Rect getHitRect();
	Bitmap getDragViewBitmap();

	ItemStatus getItemStatus();
}
