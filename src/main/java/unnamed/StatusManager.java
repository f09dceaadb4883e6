package unnamed;

/**
 * State shared by the screens while the app runs: whether the mall browser already sent its page
 * statistic (flag 1) or not yet (0).
 */
public class StatusManager {

	private static final StatusManager INSTANCE = new StatusManager();

	private volatile int statSentFlag;

	public static StatusManager getInstance() {
		return INSTANCE;
	}

	public int getStatSentFlag() {
		return statSentFlag;
	}

	public void setStatSentFlag(int statSentFlag) {
		this.statSentFlag = statSentFlag;
	}
}
