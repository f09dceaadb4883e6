/*
 * Implements a press-back-twice-to-exit rule. The first press shows a toast and sets a pending
 * flag, and a one-shot Timer clears that flag after 2000 ms. A second press while the flag is
 * still set exits the app.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.taobao.reader.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 简化 Activity 中的 onBackPressed 代码。
 */
public class BackExitManager {

	private final Context context;
	private final AtomicBoolean exitPending;

	public BackExitManager(Context context) {
		this.context = context;
		this.exitPending = new AtomicBoolean();
	}

	public void onBackPressed() {
		if (!exitPending.get()) {
			// 提示
			exitPending.set(true);
			AndroidUtil.showToast(context, R.string.exit_tbreader, Toast.LENGTH_SHORT);

			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					exitPending.set(false); // 取消退出
					// Cancelling lets the Timer's thread end once its single task has run.
					tExit.cancel(); // 退出之后cancel timer
				}
			}, 2000); // 2秒后超时
		} else {
			AppExitHelper.exitApp();
		}

	}
}
