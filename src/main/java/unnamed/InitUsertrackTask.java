package unnamed;

import com.taobao.statistic.TBS;

public class InitUsertrackTask extends org.garnevio.android.library.c.c {
	private com.taobao.statistic.core.i runtime = null;

	public InitUsertrackTask(com.taobao.statistic.core.i runtime) {
		this.runtime = runtime;
	}

	@Override
	public void execute() {
		runtime.i().a();
		if (!runtime.h().h()) {
			runtime.k().a("Page_UsertrackInit", 1009);
		}
		// Reports 0 to the listener. Unlike the other tasks shown, this one never calls i(cM()).
		TBS.OnInitFinishListener listener = (TBS.OnInitFinishListener) cM();
		listener.a(0);
	}

	@Override
	public boolean f(Object object) {
		if (object == null || !(object instanceof TBS.OnInitFinishListener)) {
			return false;
		}
		return true;
	}

}
