/*
 * Init chain step that installs the runtime's crash handler, tracks a Page_UsertrackInit event (id
 * 1009) unless the config is standalone, then reports 0 to the OnInitFinishListener it took as
 * input.
 */
package unnamed;

import com.taobao.statistic.TBS;
import com.taobao.statistic.core.EngineRuntime;

import org.garnevio.android.library.chain.ChainNode;

public class InitUsertrackTask extends ChainNode {
	private EngineRuntime runtime = null;

	public InitUsertrackTask(EngineRuntime runtime) {
		this.runtime = runtime;
	}

	@Override
	public void execute() {
		runtime.getCrashHandler().install();
		if (!runtime.getConfig().isStandalone()) {
			runtime.getExecProxy().trackEvent("Page_UsertrackInit", 1009, null, null, null);
		}
		// Reports 0 to the listener. Unlike the other tasks shown, this one never calls setOutput.
		TBS.OnInitFinishListener listener = (TBS.OnInitFinishListener) getInput();
		listener.onInitFinish(0);
	}

	@Override
	public boolean check(Object object) {
		// Same input rule as the other init steps: only a non-null TBS.OnInitFinishListener
		// passes.
		if (object == null || !(object instanceof TBS.OnInitFinishListener)) {
			return false;
		}
		return true;
	}

}
