/*
 * One-shot gate: await blocks while closed; open opens it once and wakes one waiter, after which
 * await returns immediately.
 */
package unnamed;

/**
 * 通行闸.
 * 
 */
public class Gate {

	public int counter = 0;
	private boolean signaled = true;

	/**
	 * 阻塞. 如果当前状态为 signaled，就暂停并等待直到状态改变.
	 */
	public synchronized void await() {
		while (signaled) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 打开闸门. 如果当前仍为关闭状态, 就将它设置为打开，并唤醒一个等待着它的线程.
	 */
	public synchronized void open() {
		if (signaled) {
			signaled = false;
			this.notify();
		}
	}
}
