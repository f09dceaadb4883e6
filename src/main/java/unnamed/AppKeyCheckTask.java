package unnamed;

import com.taobao.statistic.TBS;
import com.taobao.statistic.core.d;

import org.garnevio.android.utils.n;

public class AppKeyCheckTask extends org.garnevio.android.library.c.c {
	private com.taobao.statistic.core.i runtime = null;

	public AppKeyCheckTask(com.taobao.statistic.core.i runtime) {
		this.runtime = runtime;
	}

	@Override
	public void execute() {
		TBS.OnInitFinishListener listener = (TBS.OnInitFinishListener) cM();
		String appkey = runtime.r().j();
		String appSecret = runtime.r().k();
		// A literal "-" is rejected like an empty value. The listener then gets 2, and i(cM()) is
		// not reached.
		if (n.isEmpty(appkey) || appkey.equals("-") || n.isEmpty(appSecret)
				|| appSecret.equals("-")) {
			d.c(1, "CheckCondition", "Appkey or AppSecret can not be empty.");
			listener.a(2);
			return;
		}
		i(cM());
	}

	@Override
	public boolean f(Object object) {
		// Accepts only a non-null TBS.OnInitFinishListener, the type execute casts cM() to.
		if (object == null || !(object instanceof TBS.OnInitFinishListener)) {
			return false;
		}
		return true;
	}

}
