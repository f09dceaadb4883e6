package unnamed;

import android.util.Log;

import com.taobao.statistic.TBS;
import com.taobao.statistic.core.EngineRuntime;

import org.garnevio.android.library.chain.ChainNode;
import org.garnevio.android.utils.StringUtils;

public class AppKeyCheckTask extends ChainNode {
	private EngineRuntime runtime = null;

	public AppKeyCheckTask(EngineRuntime runtime) {
		this.runtime = runtime;
	}

	@Override
	public void execute() {
		TBS.OnInitFinishListener listener = (TBS.OnInitFinishListener) getInput();
		String appkey = runtime.getExecProxy().getHandler().getAppKey();
		String appSecret = runtime.getExecProxy().getHandler().getAppSecret();
		// A literal "-" is rejected like an empty value. The listener then gets 2, and setOutput is
		// not reached.
		if (StringUtils.isEmpty(appkey) || appkey.equals("-") || StringUtils.isEmpty(appSecret)
				|| appSecret.equals("-")) {
			Log.e("CheckCondition", "Appkey or AppSecret can not be empty.");
			listener.onInitFinish(2);
			return;
		}
		setOutput(getInput());
	}

	@Override
	public boolean check(Object object) {
		// Accepts only a non-null TBS.OnInitFinishListener, the type execute casts getInput() to.
		if (object == null || !(object instanceof TBS.OnInitFinishListener)) {
			return false;
		}
		return true;
	}

}
