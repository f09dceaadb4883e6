/*
 * Runs BaseTask instances on a fixed-size thread pool and tracks them by identifier in a
 * concurrent map. Each task's start, progress, error, finish and cancel callbacks are fanned out
 * to registered TaskStatusListeners. executeTask registers and submits a task, and in real-time
 * mode may preempt a running task and resubmit it later through the handler. After release the
 * executor, map and listener list are null, so later executeTask calls return 3.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
	// 尺寸
	protected int poolSize;

    protected Context context;

	// 全部任务的哈希表
	protected ConcurrentHashMap<String, BaseTask> tasks;

	protected ThreadPoolExecutor executor;

	// 任务队列
	protected BlockingQueue<Runnable> taskQueue;

	// 任务侦听器集
	protected ArrayList<TaskStatusListener> listeners;

	/**
	 * Created without a Looper, so it binds to the Looper of the thread constructing the manager.
	 * Message 1 shows a toast from either the string in obj or arg1, message 2 re-runs a preempted
	 * task, and other codes go to handleOtherMessage.
	 */
	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if ( msg.obj != null ){
						AndroidUtil.showToast(context, (String)msg.obj, 0);
					}
					else{
						AndroidUtil.showToast(context, msg.arg1, 0);
					}
					break;
				case 2:
					BaseTask tsk = (BaseTask) msg.obj;
					if ( null != tsk) {
						// The task keeps the manager's listener only if it had it before
						// preemption. Its priority is refreshed to now so it sorts ahead of older
						// queued tasks, and reset runs before it is executed again.
						boolean isSetLintener = (tsk.getListener() == taskListener) ;
						tsk.setQueuePriority(System.currentTimeMillis());
						tsk.reset();
						executeTask(tsk, isSetLintener, false);
					}
					break;
				default:
					handleOtherMessage(msg);
					break;
			}
		}
	};

	/**
	 * Attached only when executeTask gets setTaskListener true. Without it, a task's events never
	 * reach TaskStatusListeners and its map entry is not removed on finish.
	 */
	protected BaseTask.TaskListener taskListener = new BaseTask.TaskListener() {

		@Override
		public void onStart(BaseTask task) {
			notifyTaskStarted(task);
		}

		@Override
		public void onProgress(BaseTask task) {
			notifyPostProgress(task);
		}

		@Override
		public void onError(BaseTask task, Exception exception) {
			notifyErrorOccurred(task, exception);
		}

		@Override
		public void onFinish(BaseTask task) {
			notifyTaskExited(task);
		}

		@Override
		public void onCancel(BaseTask task) {
			notifyTaskCancelled(task);
		}
	};

	public TaskManager(Context context, int maxPoolSize, boolean isThreadAsQueue) {
        this.context = context;
		tasks = new ConcurrentHashMap<String, BaseTask>();
		listeners = new ArrayList<TaskStatusListener>();
		poolSize = maxPoolSize;
        // Both queues are unbounded, so the pool never grows past maxPoolSize and extra tasks wait
        // in the queue. The priority queue orders by PriorityComparator, while the linked queue
        // keeps submission order.
        if (!isThreadAsQueue) {
            taskQueue = new LinkedBlockingQueue<Runnable>();
        } else {
            taskQueue = new PriorityBlockingQueue<Runnable>(11, new PriorityComparator<Runnable>());
        }

        executor = new ThreadPoolExecutor(maxPoolSize,
                maxPoolSize,
                10L,
                TimeUnit.SECONDS,
                taskQueue);
    }

	
	/**
	 * 设置任务侦听器
	 * 
	 * @param listener
	 *            任务侦听器
	 */
	public void addListener(TaskStatusListener listener) {
		if (listener == null || listeners == null) {
			return;
		}
		synchronized (listeners) {
			TaskStatusListener l=null;
			// Duplicates are detected by identity (==), not equals.
			for (int i = 0; i < listeners.size(); i++) {
				l = listeners.get(i);
				// 如果已存在，则退出
				if (l == listener) {
					return;
				}
			}
			// 如果不存在，则添加
			listeners.add(listener);
		}
	}
	
	/**
	 * 从侦听器集中删除指定的侦听器
	 * 
	 * @param listener
	 *            任务侦听器
	 */
	public void removeListener(TaskStatusListener listener) {

		if (listener == null || listeners == null) {
			return;
		}
		synchronized (listeners) {
			TaskStatusListener l=null;
			for (int i = 0; i < listeners.size(); i++) {
				l = listeners.get(i);
				// 如果已存在，则删除
				if (l == listener) {
					// Removes only the first identical entry, which addListener keeps unique.
					listeners.remove(i);
					break;
				}
			}
		}
	}


	protected void handleOtherMessage(Message msg) {

	}
	
	/**
	 * 通知所有任务侦听器，该任务的状态发生了变化
	 * 
	 * @param task
	 *            状态发生变化的任务
	 * @param error
	 *            发生的异常，仅用于出错通知
	 * @param type
	 *            1:开始,2:进度,3:结束,4:出错,5:取消
	 */
	private void notifyListeners(BaseTask task, Exception error, int type) {
		ArrayList<TaskStatusListener> ls = listeners;
		if (ls != null) {

			synchronized (ls) {
				if (ls != null) {
					TaskStatusListener listener = null;
					// Callbacks run over a copy while the lock is held. A listener that adds or
					// removes listeners from the same thread re-enters the lock and changes ls,
					// not the list being iterated.
					ArrayList<TaskStatusListener> copy = new ArrayList<TaskStatusListener>(ls);
					int size = copy.size();
					for (int i = 0; i < size; i++) {
						listener = copy.get(i);
						if (null != listener) {
							switch (type) {
							case 1:
								listener.onTaskStarted(task);
								break;
							case 2:
								listener.onPostProgress(task);
								break;
							case 3:
								listener.onTaskExited(task);
								break;
							case 4:
								listener.onErrorOccurred(task, error);
								break;
							case 5:
								listener.onTaskCancelled(task);
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 取消某个指定id 的任务
	 * 
	 * @param identifier
	 *            任务标记
	 * @return 是否找到并取消了该任务
	 */
	public boolean cancelTask(String identifier) {
		if ( null == tasks) {
			return false;
		}
		return removeTaskById(identifier);
	}

	/**
	 * 通过前缀标记来删除任务
	 * 
	 * @param prefix
	 *            任务标记前缀
	 */
	public void cancelTasksWithPrefix(String prefix) {
		if ( null == tasks) {
			return ;
		}
		BaseTask task = null;
		String key = null;
		Entry<String, BaseTask> entry = null;
		Set<Entry<String, BaseTask>> entrySet = tasks.entrySet();
		Iterator<Entry<String, BaseTask>> it = entrySet.iterator();
		while (it.hasNext()) {
			entry = it.next();
			key = entry.getKey();
			task = entry.getValue();
			if (task != null) {
				// A null or empty prefix matches every key, which is how cancelAllTasks cancels
				// everything. Removing through the iterator is allowed on ConcurrentHashMap, and
				// stopTask's own remove is then a no-op.
				if (TextUtils.isEmpty(prefix) || key.startsWith(prefix)) {
					it.remove();
					stopTask(task);
				}
			}
		}
	}

	/**
	 * 通过任务类型来删除任务
	 * 
	 * @param type
	 *            任务类型
	 */
	public void cancelTasksByType(int type) {
		if ( null == tasks) {
			return ;
		}
		BaseTask task = null;
		String key = null;
		Entry<String, BaseTask> entry = null;
		Set<Entry<String, BaseTask>> entrySet = tasks.entrySet();
		Iterator<Entry<String, BaseTask>> it = entrySet.iterator();
		while (it.hasNext()) {
			entry = it.next();
			key = entry.getKey();
			task = entry.getValue();
			if (task != null && task.getType() == type) {
				it.remove();
				stopTask(task);
			}
		}
	}

	public void cancelAllTasks() {
		if ( null == tasks) {
			return ;
		}
		cancelTasksWithPrefix(null);
	}

	private boolean removeTaskById(String identifier) {
		// 如果标记，哈希表或任务队列为空，则退出
		if (null == identifier || null == tasks || tasks == null || null == taskQueue) {
			return false;
		}
		// 先查找到该cacheId的任务，然后删除任务队列中的任务
		BaseTask task = tasks.get(identifier);
		if (task == null) {
			return false;
		}
		// Only pending or running tasks are cancelled. The entry is removed from the map and the
		// queue whatever its state, and true means only that it was found.
		if (task.getState() == BaseTask.TaskState.PENDING || task.getState() == BaseTask.TaskState.RUNNING) {
			task.cancelTask();
		}
		if (identifier != null)
			tasks.remove(identifier);
		taskQueue.remove(task);
		return true;
	}
	
	public void stopTask(BaseTask task) {
		if (task == null || tasks == null || null == taskQueue) {
			return;
		}
		// 看任务是否被取消过，没有，则取消
		if (task.getState() == BaseTask.TaskState.PENDING || task.getState() == BaseTask.TaskState.RUNNING) {
			task.cancelTask();
		}
		String key = task.getIdentifier();
		if (key != null && tasks != null)
			tasks.remove(key);
		// The state is read again after cancelTask, and the queue is searched only for a task
		// still pending.
		if (task.getState() == BaseTask.TaskState.PENDING) {
			taskQueue.remove(task);
		}
	}

	/**
	 * 返回是否存在该 identifier 的任务
	 */
	public boolean hasTask(String identifier) {
		if ( null == identifier || null == tasks) {
			return false;
		}
		BaseTask tsk = tasks.get(identifier);
		if ( null != tsk) {
			return true;
		}
		return false;
	}

	/**
	 * 返回任务
	 */
	public BaseTask getTask(String identifier) {
		if ( null == identifier || null == tasks) {
			return null;
		}
		return tasks.get(identifier);
	}


	/**
	 * 执行任务
	 * 
	 * @param task
	 *            任务
	 * @return 0:已提交执行,3:任务、任务标记或线程池无效
	 */
	public int executeTask(BaseTask task, boolean setTaskListener, boolean isRealTime) {
		int error = 0;
		if (task == null || executor == null || tasks == null || task.getIdentifier() == null) {
			return 3;
		} else {
			if ( setTaskListener) {
				task.setListener(taskListener);
			}

			// Real-time tasks get the current time as priority, so with the priority queue the
			// newest real-time task is taken first.
			if ( isRealTime) {
				task.setQueuePriority(System.currentTimeMillis());
				int aCount = executor.getActiveCount();
				// 线程池已满时，停止一个正在运行的任务，稍后重新执行它
				if (aCount == poolSize) {
					Entry<String, BaseTask> entry = null;
					BaseTask old = null;
					String key = null;
					Set<Entry<String, BaseTask>> entrySet = tasks.entrySet();
					Iterator<Entry<String, BaseTask>> it = entrySet.iterator();
					while (it.hasNext()) {
						entry = it.next();
						key = entry.getKey();
						old = entry.getValue();
						if (null != old) {
							if (old.getState() == BaseTask.TaskState.RUNNING) {
								it.remove();
								stopTask(old);
								handler.sendMessageDelayed(handler.obtainMessage(2, old), 300);
								break;
							}
						}
					}
				}
			}

			// The task is put into the map before execute, so it is findable by identifier even if
			// it starts at once. A later task with the same identifier replaces the entry.
			tasks.put(task.getIdentifier(), task);
			try {
				executor.execute(task);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return error;
	}

	protected void notifyTaskStarted(BaseTask task) {
		if (task != null && listeners != null) {
			notifyListeners(task, null, 1);
		}
	}

	protected void notifyPostProgress(BaseTask task) {
		if (task != null && listeners != null) {
			notifyListeners(task, null, 2);
		}
	}

	protected void notifyTaskExited(BaseTask task) {
		if (task != null) {
			if (listeners != null)
				notifyListeners(task, null, 3);
			// An exit notification also unregisters the task through stopTask.
			stopTask(task);
		}
	}

	protected void notifyErrorOccurred(BaseTask task, Exception exception) {
		if (task != null) {
			if (listeners != null)
				notifyListeners(task, exception, 4);
		}
	}

	protected void notifyTaskCancelled(BaseTask task) {
		if (task != null && listeners != null) {
			notifyListeners(task, null, 5);
		}
	}
	/**
	 * 释放
	 */
	public void release() {
		cancelAllTasks();

		// 关闭线程池
		if (executor != null) {
			// shutdownNow interrupts running workers and drains the queue. Handler messages are
			// removed last, so a delayed re-run cannot reach executeTask.
			executor.shutdownNow();
			executor = null;
		}
		if (listeners != null) {
			synchronized (listeners) {
				listeners.clear();
				listeners = null;
			}
		}
		if (tasks != null) {
			tasks.clear();
			tasks = null;
		}
		handler.removeMessages(2);
		handler.removeMessages(1);
	}

	/**
	 * Sorts in descending order by queuePriority, so the later timestamp goes first, and pairs
	 * that aren't both BaseTask compare equal. The type parameter named Runnable hides
	 * java.lang.Runnable.
	 */
	@SuppressWarnings("hiding")
	static class PriorityComparator<Runnable> implements Comparator<Runnable> {
		@Override
		public int compare(Runnable c1, Runnable c2) {

			if ((c1 instanceof BaseTask) && (c2 instanceof BaseTask)) {
				if (((BaseTask) c1).getQueuePriority() > ((BaseTask) c2).getQueuePriority()) {
					return -1;
				} else if (((BaseTask) c1).getQueuePriority() < ((BaseTask) c2).getQueuePriority()) {
					return 1;
				}
			}
			return 0;
		}
	}

	/**
	 * 
	 * 任务状态侦听器
	 * 
	 */
	public interface TaskStatusListener {
		public void onTaskStarted(BaseTask task);

		public void onPostProgress(BaseTask task);

		public void onErrorOccurred(BaseTask task, Exception exception);

		public void onTaskExited(BaseTask task);

		public void onTaskCancelled(BaseTask task);
	}

}
