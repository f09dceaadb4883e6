/*
 * Adds dismiss for implementations that present a chooser dialog.
 */
package unnamed;

/**
 * 分享对话框表现控制器接口
 */
public interface ShareDialogController extends ShareController {

    void dismiss();

}
