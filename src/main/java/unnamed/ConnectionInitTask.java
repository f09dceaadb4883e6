/*
 * Chain step that starts network monitoring and the uploader during init. execute registers a
 * connectivity-change receiver at most once per runtime config, loads device data, hands the
 * runtime's network state to the uploader and starts it, then passes its input through unchanged.
 * The receiver gets the network-state object and the traffic counter as its listeners. check
 * admits only a non-null TBS.OnInitFinishListener as input.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.taobao.statistic.TBS;
import com.taobao.statistic.core.EngineRuntime;

import org.garnevio.android.library.chain.ChainNode;
import org.garnevio.android.library.connection.ConnectionChangeReceiver;

public class ConnectionInitTask extends ChainNode {
	private EngineRuntime runtime = null;

	public ConnectionInitTask(EngineRuntime runtime) {
		this.runtime = runtime;
	}

	@Override
	public void execute() {
		Context context = runtime.getContext();
		registerConnectionReceiver(context);
		runtime.loadDevice();
		runtime.getUploader().setNetworkState(runtime.getNetworkState());
		runtime.getUploader().start();
		// Passes the listener on unchanged as this step's output.
		setOutput(getInput());
	}

	private ConnectionChangeReceiver registerConnectionReceiver(Context context) {
		ConnectionChangeReceiver receiver = null;
		// Skipped when the receiver is already registered, and then null is returned. Otherwise
		// the receiver is stored in the runtime config.
		if (!runtime.getConfig().isReceiverRegistered()) {
			// The app uid goes to both the config and the traffic counter before the receiver is
			// created.
			int uid = context.getApplicationInfo().uid;
			runtime.getConfig().setUid(uid);
			runtime.getTrafficCounter().setUid(uid);
			IntentFilter cnnIntentFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new ConnectionChangeReceiver();
			receiver.addListener(runtime.getNetworkState());
			receiver.addListener(runtime.getTrafficCounter());
			receiver.init(context);
			context.registerReceiver(receiver, cnnIntentFilter);
			runtime.getConfig().setConnectionReceiver(receiver);
			runtime.getConfig().setReceiverRegistered(true);
		}
		return receiver;
	}

	@Override
	public boolean check(Object object) {
		if (object == null || !(object instanceof TBS.OnInitFinishListener)) {
			return false;
		}
		return true;
	}

}
