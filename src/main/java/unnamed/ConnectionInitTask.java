package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.taobao.statistic.TBS;

import org.garnevio.android.library.connection.ConnectionChangeReceiver;

public class ConnectionInitTask extends org.garnevio.android.library.c.c {
	private com.taobao.statistic.core.i runtime = null;

	public ConnectionInitTask(com.taobao.statistic.core.i runtime) {
		this.runtime = runtime;
	}

	@Override
	public void execute() {
		Context context = runtime.n();
		registerConnectionReceiver(context);
		runtime.t().l();
		runtime.A().a(runtime.l());
		runtime.A().d();
		i(cM());
	}

	private ConnectionChangeReceiver registerConnectionReceiver(Context context) {
		ConnectionChangeReceiver receiver = null;
		// Skipped when runtime.h().i() is true, and then null is returned. Otherwise the receiver
		// is stored through runtime.h().a(receiver).
		if (!runtime.h().i()) {
			int uid = context.getApplicationInfo().uid;
			runtime.h().b(uid);
			runtime.o().k(uid);
			IntentFilter cnnIntentFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new ConnectionChangeReceiver();
			// Both listeners are added before init and registration, so the first connectivity
			// broadcast after registering reaches them.
			receiver.addListener(runtime.l());
			receiver.addListener(runtime.o());
			receiver.init(context);
			context.registerReceiver(receiver, cnnIntentFilter);
			runtime.h().a(receiver);
			runtime.h().c(true);
		}
		return receiver;
	}

	@Override
	public boolean f(Object object) {
		if (object == null || !(object instanceof TBS.OnInitFinishListener)) {
			return false;
		}
		return true;
	}

}
