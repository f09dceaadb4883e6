/*
 * Defines a runnable task with a lifecycle (pending, running, finished, cancelled), and subclasses
 * supply the actual work in doWork. run records the executing thread and applies the requested
 * thread priority. It then calls onStart and doWork unless the task was cancelled, routes
 * exceptions to onError, and ends with onFinish and onCleanup. Each on* hook forwards to an
 * optional TaskListener. cancelTask can be called from another thread: it flags the task,
 * optionally interrupts the recorded worker thread and fires onCancel. reset restores the initial
 * values so the same object can be run again, and startTask runs it on a new WorkerThread.
 */
package unnamed;

/**
 * 抽象任务
 * 
 */
public abstract class BaseTask implements Runnable {
	public static enum TaskState {
		/**
		 * 初始状态
		 */
		PENDING,
		/**
		 * 运行中
		 */
		RUNNING,
		/**
		 * 已完成
		 */
		FINISHED,
		/**
		 * 被取消
		 */
		CANCELLED
	}

	/**
	 * 当前线程
	 */
	protected Thread worker;

	/**
	 * 外部通过tag传递状态信息
	 */
	protected Object tag;

	/**
	 * 任务是否已经被取消
	 */
	protected boolean cancelled = false;

	/**
	 * 唯一标示
	 */
	protected String identifier = null;

	/**
	 * 类型标示
	 */
	protected int type = 0;

	/**
	 * 任务状态
	 */
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * 任务事件监听器
	 */
	private TaskListener listener = null;

	protected int timeoutMs = 300;

	/**
	 * 错误代码
	 */
	protected int errorCode = 0;

	/**
	 * 取消操作时是否要中断任务线程
	 */
	private boolean interruptOnCancel = true;

	/**
	 * 线程优先级
	 */
	private int priority = Thread.NORM_PRIORITY;

	/**
	 * 任务队列的优先级
	 */
	private long queuePriority = 0;

	/**
	 * 重试次数, 0=是初始状态
	 */
	protected int retryCount = 0;

	/**
	 * 设置任务优先级
	 * 
	 * @param priority
	 */
	public void setPriority(int priority) {
		// Stored for run and startTask to apply later; if the task is already running, the live
		// worker thread is changed at once as well.
		this.priority = priority;
		if (worker != null) {
			worker.setPriority(priority);
		}
	}

	public void setQueuePriority(long queuePriority) {
		this.queuePriority = queuePriority;
	}

	public long getQueuePriority() {
		return queuePriority;
	}

	/**
	 * 设置线程中断策略
	 * 
	 * @param interrupt
	 *            true = 取消任务时中断线程
	 */
	public void setInterruptOnCancel(boolean interrupt) {
		interruptOnCancel = interrupt;
	}

	/**
	 * 任务是否被取消
	 * 
	 * @return true = 请求被取消
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * 取消任务
	 */
	public void cancelTask() {
		// The guard makes cancelling idempotent: a second call neither interrupts the thread again
		// nor fires onCancel twice.
		if (!cancelled) {
			cancelled = true;
			// If run is in progress, its finally block later overwrites this with FINISHED, so
			// isCancelled is the dependable cancel signal, not getState.
			state = TaskState.CANCELLED;
			if (interruptOnCancel) {
				interruptThread();
			}
			onCancel();
		}
	}

	public boolean isRetried() {
		// retryCount 0 means the first attempt, and any value of 1 or more counts as retried.
		return retryCount >= 1;
	}

	public boolean isSuccessful() {
		// run always ends in FINISHED, even after a cancel, so the cancelled flag has to be
		// checked separately; subclasses mark failure with a nonzero errorCode.
		return ((state == TaskState.FINISHED) && (errorCode == 0))
				&& !cancelled;
	}

	/**
	 * Clears only the run outcome; listener, tag, identifier, type and priorities are kept.
	 */
	public void reset() {
		state = TaskState.PENDING;
		cancelled = false;
		errorCode = 0;
		worker = null;
		retryCount = 0;
	}

	public void interruptThread() {
		if (worker != null) {
			worker.interrupt();
		}
	}

	public boolean isInterrupted() {
		// Returns false before run has recorded a thread and after reset.
		return worker != null ? worker.isInterrupted() : false;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return this.identifier;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * onStart and doWork are skipped if the task was cancelled first. onFinish and onCleanup
	 * always run, even after an error, and the state always ends as FINISHED. OutOfMemoryError is
	 * passed to onError as a plain Exception.
	 */
	@Override
	public void run() {
		try {
			// The thread is recorded first so that cancelTask from another thread can interrupt it
			// while onStart or doWork runs.
			worker = Thread.currentThread();
			if (worker.getPriority() != priority) {
				worker.setPriority(priority);
			}

			state = TaskState.RUNNING;
			if (!cancelled) {
				onStart();
			}
			// The second check lets a cancel that arrives during onStart skip doWork.
			if (!cancelled) {
				doWork();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			onError(new Exception("OutOfMemoryError"));
		} catch (Exception e) {
			e.printStackTrace();
			onError(e);
		} finally {
			state = TaskState.FINISHED;
			onFinish();
			onCleanup();
		}
	}

	/**
	 * 开始处理任务
	 */
	protected abstract void doWork();

	public final TaskState getState() {
		return state;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	protected void onStart() {
		if (listener != null) {
			listener.onStart(this);
		}
	}

	protected void onProgress() {
		if (listener != null) {
			listener.onProgress(this);
		}
	}

	protected void onCancel() {
		if (listener != null) {
			listener.onCancel(this);
		}
	}

	protected void onError(Exception e) {
		if (listener != null) {
			listener.onError(this, e);
		}
	}

	protected void onFinish() {
		if (listener != null) {
			listener.onFinish(this);
		}
	}

	/**
	 * 任务结束后的清理, 默认不做处理
	 */
	protected void onCleanup() {
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public TaskListener getListener() {
		return listener;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}

	public interface TaskListener {
		public void onStart(BaseTask task);

		public void onProgress(BaseTask task);

		public void onCancel(BaseTask task);

		public void onFinish(BaseTask task);

		public void onError(BaseTask task, Exception e);
	}

	public WorkerThread startTask() {
		WorkerThread worker = new WorkerThread(this);
		// The priority is set here only when it differs from normal, because run sets it again on
		// the executing thread anyway.
		if (Thread.NORM_PRIORITY != priority) {
			worker.setPriority(priority);
		}
		worker.start();
		return worker;
	}

	public static class WorkerThread extends Thread {
		private BaseTask task;

		public WorkerThread(BaseTask task) {
			super(task);
			this.task = task;
		}

		@Override
		public void run() {
			// The task reference is dropped after it finishes, so a thread object that is still
			// held no longer keeps the task reachable.
			super.run();
			task = null;
		}
	}
}
